/*
 * Holds a shared set of icons as interface constants, each loaded by SwingUtils.loadIcon when the
 * interface is first initialized, plus a helper that resolves resource paths against this
 * interface's class. Each load string joins this interface's class name and an absolute resource
 * path in this package with a '|'.
 */
package de.torrino.gimmicks.resources;

import de.torrino.util.swing.SwingUtils;

import java.net.URL;

import javax.swing.Icon;

public interface IconConstants
{
  /**
   * Interface fields are implicitly public, static and final, so every icon here is created once
   * during initialization of the interface and then shared by all users.
   */
  Icon changeViewAngleIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ChangeViewAngle.vic");
  
  Icon paperCIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/paper_c.vic");
  Icon paperPIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/paper_p.vic");
  Icon paperLIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/paper_l.vic");
  Icon paperPLIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/paper_pl.vic");

  Icon lampOnIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOn.vic");
  Icon lampOffIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOff.vic");
  Icon snowFlakeIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/SnowFlake.vic");
  Icon dropIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Drop.vic");
  Icon lampOffOnPairIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOffOnPair.vic");
  Icon dropSnowFlakePairIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DropSnowFlakePair.vic");

  Icon snowFlakeOkayIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/SnowFlakeOkay.vic");
  Icon dropOkayIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DropOkay.vic");
  Icon lampOnOkayIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOnOkay.vic");
  Icon lampOffOkayIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOffOkay.vic");
  
  Icon eyeIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Eye.vic");
  Icon resetIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Reset.vic");
  Icon okayIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Okay.vic");
  
  /**
   * Not loaded separately: openEyeIcon refers to the very same Icon object as eyeIcon.
   */
  Icon openEyeIcon = eyeIcon;
  Icon closedEyeIcon = SwingUtils.loadIcon("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ClosedEye.vic");
  
  
  /**
   * Implicitly public static; Class.getResource resolves a path starting with '/' from the
   * classpath root and any other path relative to this package, and returns null when no such
   * resource exists.
   */
  static URL resourceUrl(String path)
  {
    return IconConstants.class.getResource(path);
  }
}
