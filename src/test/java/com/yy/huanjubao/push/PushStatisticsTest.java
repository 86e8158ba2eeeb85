/*
 * Signs in through ServerTestBase, runs the push service, pushes a notification and taps it. It
 * then builds the activity the tap started as HJBMessageActivity, takes it through setup and
 * pause, and checks what two statistics libraries logged under their tags. One logs resume with
 * uid and page, then pause with a report flag. The other logs resume and pause with the page name
 * only.
 */
package com.yy.huanjubao.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.msg.ui.HJBMessageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A screen's visit is reported to the HiidoSDK and HdAdTracking stand-ins: here the message
 * centre a tapped push notification opens, shown and left.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStatisticsTest extends ServerTestBase {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    /**
     * Keeps only the message texts of one tag, in logging order, so that a whole sequence can be
     * compared as one list string.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void messageCentreOpenedFromPushIsReportedShownAndLeft() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        signIn();
        PushTestSupport.runPushService(app);
        PushTestSupport.push(71L, PushTestSupport.notificationMessage("hjb-71", "新消息", "请到消息中心查看"));
        PushTestSupport.deliver(app);
        PushTestSupport.notificationTitled(app, "新消息").contentIntent.send();
        PushTestSupport.idle();

        ActivityController<HJBMessageActivity> centre =
                Robolectric.buildActivity(HJBMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        centre.pause();
        String page = HJBMessageActivity.class.getName();
        assertEquals("[onResume uid=0 page=" + page + ", onPause page=" + page + " REPORT_ON_FUTURE_RESUME]",
                logged("HiidoSDK").toString());
        assertEquals("[onResume " + page + ", onPause " + page + "]", logged("HdAdTracking").toString());
    }
}
