/*
 * Holds the splash-screen ad: an image, an expiry date, intro text and a button whose target names
 * an activity with key/value parameters. The data nests four levels deep, from FlashData to
 * BtnEntity to TargetEntity to ParamsEntity. Each nested class is a non-static inner class, so
 * creating one with new needs an instance of its enclosing class.
 */
package com.yy.huanjubao.entrance.model;

import java.util.Date;
import java.util.List;

/**
 * @className FlashData
 * @function 开屏广告数据
 */
public class FlashData {

    private String img;
    /**
     * Null until setExpired is called. Nothing here compares it with the current time.
     */
    private java.util.Date expired;
    private String intro;
    private BtnEntity btn;

    public void setImg(String img) {
        this.img = img;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setBtn(BtnEntity btn) {
        this.btn = btn;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * object's expiry.
     */
    public java.util.Date getExpired() {
        return expired;
    }

    public void setExpired(Date expired) {
        this.expired = expired;
    }

    public String getIntro() {
        return intro;
    }

    public BtnEntity getBtn() {
        return btn;
    }

    /**
     * Describes the splash button: its text, its background value and where it leads. Every field
     * is null until set.
     */
    public class BtnEntity {
        private String text;
        private String bg;
        private TargetEntity target;

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTarget(TargetEntity target) {
            this.target = target;
        }

        public String getBg() {
            return bg;
        }

        public String getText() {
            return text;
        }

        public TargetEntity getTarget() {
            return target;
        }

        /**
         * The destination activity is kept as a plain string, not a Class, together with its
         * parameter list.
         */
        public class TargetEntity {
            private String activity;
            /**
             * setParams keeps the caller's list reference, so later changes to that list show
             * through getParams.
             */
            private List<ParamsEntity> params;

            public void setActivity(String activity) {
                this.activity = activity;
            }

            public void setParams(List<ParamsEntity> params) {
                this.params = params;
            }

            public String getActivity() {
                return activity;
            }

            public List<ParamsEntity> getParams() {
                return params;
            }

            /**
             * One key/value pair of the target's parameters. Both strings stay null unless set.
             */
            public class ParamsEntity {
                private String key;
                private String value;

                public void setValue(String value) {
                    this.value = value;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getValue() {
                    return value;
                }

                public String getKey() {
                    return key;
                }
            }
        }
    }
}
