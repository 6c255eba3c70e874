/*
 * Sets up Log4J to write a rolling log file in the folder returned by getStoragePath. Everything
 * logs at DEBUG except org.apache loggers, which log errors only.
 */
package com.melretia.common;

import android.content.Context;

import com.melretia.main.Common;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {
  public static void configure(Context context){
    try{
      final LogConfigurator logConfigurator = new LogConfigurator();

      String logFolder = preferences.getStoragePath(context);
      logConfigurator.setFileName(logFolder + File.separator + Common.smartDeviceLogFileName);
      logConfigurator.setRootLevel(Level.DEBUG);
      // 5 * 1024 * 1024 = 5,242,880 bytes per file before it rolls over, with two backups kept.
      logConfigurator.setMaxFileSize(5* 1024 * 1024);
      logConfigurator.setMaxBackupSize(2);
      logConfigurator.setLevel("org.apache", Level.ERROR);

      logConfigurator.configure();
    } catch (Exception e){
        e.printStackTrace();
    }
  }
}
