/*
 * Holds the colour palette, fonts and background image that drawing code reads from static fields.
 * Class initialization picks the palette from the "Target" application property and copies the
 * bold and small bold fonts from GameCanvas. It also loads the background, mirroring it when the
 * layout is mirrored. The fonts are copied once, so a GameCanvas font assigned after Theme is
 * first used is not picked up.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Theme
{
  public static boolean darkMode = true;

  public static int alertFrameColor = 0;

  public static int accentColor = 5446941;

  public static int selectionFill = 9437224;

  public static int focusFill = 12751776;

  public static int borderColor = 4718848;

  public static int textColor = 0;

  public static int textFocusColor = 16777215;

  public static int inactiveColor = 12632256;

  public static int fillColor = 486473728;

  public static int frameColor = 12320768;

  public static int outlineColor = -10682368;

  public static int highlightBorderColor = 486473728;

  public static int overlayColor = 1079910432;

  public static int trackColor = 3538944;

  public static int hintColor = 13721182;

  public static int subtitleColor = 8586758;

  public static int menuFillColor = 16753571;

  public static int menuBorderColor = 12320768;

  public static int selectedItemColor = 16777215;

  public static int itemColor = 6815744;

  public static int glowColor = -2130771968;

  public static int glowShadowColor = 486473728;

  public static int alertDefaultColor = 16753571;

  public static int alertWrongColor = 13721182;

  public static Font boldFont;

  public static Font smallBoldFont;

  public static Image backgroundImage;

  static
  {
    String target = GameController.getAppProperty("Target");
    // The match ignores case, so "FASHION1" also turns darkMode off.
    if (target.equalsIgnoreCase("fashion1")) {
      darkMode = false;
    }

    // The "fashion1" target keeps the initial palette; every other target uses this one.
    if (darkMode) {
      alertFrameColor = 2968080;
      accentColor = 0;
      selectionFill = 11665259;
      focusFill = 16422400;
      borderColor = 3165201;
      textColor = 0;
      textFocusColor = 0;
      inactiveColor = 12632256;
      fillColor = 542751744;
      frameColor = 5880832;
      outlineColor = -10896384;
      highlightBorderColor = 542751744;
      overlayColor = 1076908080;
      trackColor = 0;
      hintColor = 10602107;
      glowColor = -2146610417;
      glowShadowColor = 542751744;
      subtitleColor = 16422400;
      menuFillColor = 11665258;
      menuBorderColor = 2258688;
      selectedItemColor = 16777215;
      itemColor = 0;
      alertDefaultColor = 11665259;
      alertWrongColor = 16735853;
    }

    // These copy the references as they are at this moment; if GameCanvas has not set its fonts
    // yet, both stay null.
    boldFont = GameCanvas.boldFont;
    smallBoldFont = GameCanvas.smallBoldFont;

    try
    {
      backgroundImage = Image.createImage("/images/background.png");
      // Image.createImage with Sprite.TRANS_MIRROR builds a horizontally flipped copy; a load
      // failure leaves backgroundImage null.
      if (GameCanvas.isMirrored())
        backgroundImage = Image.createImage(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_MIRROR);
    }
    catch (IOException e)
    {
    }
  }
}
