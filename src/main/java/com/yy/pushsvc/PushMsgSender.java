/*
 * Declares wire messages that extend Marshallable, each setting its type code in the constructor.
 * marshall pushes the fields and then returns super.marshall(). unmarshall calls super.unmarshall
 * first and then pops the fields in the same order they were pushed.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PushMsgSender {
    public HJPushService mContext = null;
    
    public PushMsgSender(HJPushService ctx) {
    	mContext = ctx;
    }
    
    public static class FetchPushMsgAck extends Marshallable {
        /**
         * A HashSet, so an id added twice through addKey is sent only once.
         */
        private Set<Long> idSet = new HashSet<Long>();
        
        FetchPushMsgAck() {
        	setType(10);	
        }
        
        public void addKey(Long key) {
            idSet.add(key);
        }
        
        @Override
        public byte[] marshall() {
            int len = idSet.size();
            // The layout is an int count and then one 64-bit value per id, e.g. ids {7, 9} give 2,
            // then both ids in HashSet iteration order.
            pushInt(len);
            {
                Iterator<Long> it = idSet.iterator();
                while (it.hasNext()) {
                    Long k = it.next();
                    pushInt64(k);
                }
            }
            return super.marshall();
        }
        
        @Override
        public void unmarshall(byte[] bytes) {
            super.unmarshall(bytes);
            // Cleared first so ids from an earlier decode do not mix with the new ones; a zero or
            // negative count leaves the set empty.
            idSet.clear();
            int len = popInt();
            for (int i=0; i < len; i++) {
                long id = popInt64();
                idSet.add(id);
            }
        }
    }

    public static class FetchPushMsg extends Marshallable {
        private int maxMsgLimit = 0;
        
        public FetchPushMsg(int maxLimit) {
        	setType(8);
        	maxMsgLimit = maxLimit;
        }
        
        @Override
        public byte[] marshall() {
            pushInt(maxMsgLimit);
            return super.marshall();
        }
        
        @Override
        public void unmarshall(byte[] bytes) {
            super.unmarshall(bytes);
            // Reads back the single int that marshall writes.
            maxMsgLimit = popInt();
        }
    }

    public static class APPing extends Marshallable {
        APPing() {
        	setType(2);
        }    
    }

    public static class PushLogin extends Marshallable {
    	byte[] mAccount = null;
    	byte[] mPasswd = null;
    	
		PushLogin(byte[] account, byte[] passwd) {
			setType(0);
			mAccount = account;
			mPasswd = passwd;
		}
		
		@Override
		public void unmarshall(byte[] buffer) {
		}
		
		@Override
		public byte[] marshall() {
			// Account and password are written in that order, each through pushBytes.
			pushBytes(mAccount);
			pushBytes(mPasswd);
			return super.marshall();
		}
		
    };

    public void login(byte[] account, byte[] passwd) {
    	new PushLogin(account, passwd);
    	PushLog.inst().log(PushLog.ELogLevel.INFO, "PushMsgSender login");
    }
}
