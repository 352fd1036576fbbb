package com.youdao.dic;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class Logger {

  /**
   * Whether enable this logger.
   */
  public static boolean enabled = true;

  private static Object lock = new Object();

  private static OutputStreamWriter w = null;


  private static boolean printToConsole = false;
  
  private String tag = null;

  private Logger() {

  }

  /**
   * Fetch a new logger for a component.
   * 
   * @param component the component
   * @return the new logger
   */
  public static Logger forTag(final String component) {
    Logger logger = new Logger();
    logger.tag = component;
    return logger;
  }

  /**
   * Record an info level message.
   * @param message the message to be logged
   */
  public final void info(final String message) {
    if (!enabled) {
      return;
    }
    if (printToConsole) {
      System.out.println(tag + " " + message);
    } else {
      synchronized (lock) {
        try {
          w.write("[info][" + tag + "] " + message + "\n");
          w.flush();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
