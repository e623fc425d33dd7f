/*
 * Builds one process-wide Logger by reflection from the class name in a LogConfigration and
 * returns that same instance to every later caller. The first successful creation fixes the
 * logger; init and later configurations only replace logConfig.
 */
package com.zalmevik.hitv.logging;

public class LogFactory {
	private static volatile Logger logger = null;

    private static LogConfigration logConfig = null;

	public static Logger getLogger(LogConfigration configration) {
		if (logger == null) {
			synchronized (LogFactory.class) {
				// The second check inside the lock stops two threads from both creating a logger.
				// On failure logger stays null, so the next call tries again.
				if (logger == null) {
					try {
					    Class<?> clz = Class.forName(configration.getLoggerName());
												
						Logger created = (Logger) clz.newInstance();
						created.setLogLevel(configration.getLogLevel());
						created.setInvokeDepth(configration.getLogInvokeDepth());
						logConfig = configration;
						logger = created;
					} catch (Exception e) {
					    e.printStackTrace();
						return null;
					}
				}
			}
		}
		return logger;
	}
	
	public static Logger getLogger(){
	    if(null == logConfig){
	        logConfig = new LogConfigration();
	        
	    }
        return getLogger(logConfig);
	    
	}

	public static void init(LogConfigration configration) {
	    logConfig = configration;
	}
}
