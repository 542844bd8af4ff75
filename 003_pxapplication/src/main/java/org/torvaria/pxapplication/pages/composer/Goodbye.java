/*
 * Composer page whose only behaviour is getCurrentDate.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Goodbye extends ApplicationComposerPage
{
  private static final Log LOG = LogFactory.getLog(Goodbye.class);

  /**
   * Builds a new Date on each call, so every read gives the time of that read.
   */
  public Date getCurrentDate()
  {
    return new Date();
  }
}
