/*
 * Keeps a session alive by sending a ping through ToolApi every eight minutes for as long as the
 * service lives. onCreate starts a Timer whose task calls ping, and onDestroy cancels it. onBind
 * records the accountId extra and returns a binder that hands back this instance. Each message
 * joins the account id, the word alive and a running count, and any failure is swallowed.
 */
package com.yy.huanjubao.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.yy.huanjubao.api.ToolApi;

import java.util.Timer;
import java.util.TimerTask;

public class PingService extends Service
{
	private String accountId = "";

	// 保活每8分钟执行一次
	final int PING_PERIOD = 8 * 60 * 1000;
	private Timer timer = null;;
	private TimerTask task = null;
	private long pingCount = 0;

	private final PingServiceBinder pingServiceBinder = new PingServiceBinder();

	public class PingServiceBinder extends Binder
	{
		public PingService getService()
		{
			return PingService.this;
		}
	}

	@Override
	public void onCreate()
	{
		Log.d("PingService", "onCreate");
		startTimer();
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		Log.d("PingService", "onDestroy");
		stopTimer();
		super.onDestroy();
	}

	public void startTimer()
	{
		// Calling again while running does nothing, and the first ping comes one full period after
		// start rather than at once.
		if (timer == null)
		{
			timer = new Timer();
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					ping();
				}
			};
			// 定时发送ping，8分钟
			timer.schedule(task, PING_PERIOD, PING_PERIOD);
		}
	}

	public void stopTimer()
	{
		if (timer != null)
		{
			task.cancel();
			timer.cancel();
			// A cancelled Timer cannot schedule again, so both fields are cleared to let
			// startTimer build new ones.
			task = null;
			timer = null;
		}
	}

	private void ping()
	{
		try
		{
			pingCount = pingCount + 1;
			ToolApi.ping(null, accountId + " alive " + pingCount);
		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		accountId = intent.getExtras().getString("accountId");
		return pingServiceBinder;
	}
}
