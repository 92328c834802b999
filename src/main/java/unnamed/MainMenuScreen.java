/*
 * Shows the main menu: a framed panel holding a ScrollList of entries, a soft-key selector with
 * select and exit, and one AlertBox reused for storage error messages. A choice is found by
 * matching the list's selected label against the stored labels, then GameController.advanceState
 * is asked to move from state 11 to that entry's state. The alert's OK can bring this screen back.
 * buildList must run again whenever GameSession's busy status changes, because the resume entry is
 * added only while it is busy.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends ScreenContainer 
									implements EventHandler {

	/**
	 * Eight-point outline of the panel with each corner cut by two pixels; polyY holds the y for
	 * the same index.
	 */
	private static final int[] polyX = {
			22, 24, 218, 220, 220, 218, 24, 22
	};
	
	private static final int[] polyY = {
			49, 47, 47, 49, 274, 276, 276, 274
	};
	
	private String playLabel;
	private String resumeLabel;
	private String settingsLabel;
	private String highScoresLabel;
	private String helpLabel;
  
	private ItemSelector mainMenuOptions;
	private SoftKeyCommand selectItem;
    private SoftKeyCommand exitItem;
    private SoftKeyCommand okItem;

    private AlertBox alert;
    private ItemSelector alertMenu;
    private ScrollList list;

    public MainMenuScreen() {
    	setTitle(Strings.get(62));
    	resumeLabel = Strings.get(16);
    	playLabel = Strings.get(64);
    	highScoresLabel = Strings.get(42);
    	settingsLabel = Strings.get(96);
    	helpLabel = Strings.get(45);
		
		// The list must exist before buildList runs, because buildList sets its bounds and items.
		list = new ScrollList();
		buildList();
		addChild(list);		

		selectItem = new SoftKeyCommand(Strings.get(95));
		exitItem = new SoftKeyCommand(Strings.get(30));
		okItem = new SoftKeyCommand(Strings.get(71));
		mainMenuOptions = new ItemSelector();
		mainMenuOptions.setSelected(selectItem);
		mainMenuOptions.setPending(exitItem);
		mainMenuOptions.listener = this;
		addChild(mainMenuOptions);
		
		// One AlertBox serves every error message; the show methods change only its text before
		// showing it.
		alert = new AlertBox("", "", AlertBox.TYPE_ERROR);
		alertMenu = new ItemSelector();
		alertMenu.setSelected(okItem);
		alertMenu.listener = this;
		alert.addChild(alertMenu);
	}

    /**
     * The outline is drawn first, then the fill, then the rounded frame. super.paint draws the
     * children last, so they sit on top.
     */
    public final void paint(Graphics g) {
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
  		dg.drawPolygon(polyX, 0, polyY, 0, 8, Theme.outlineColor);
  		dg.fillPolygon(polyX, 0, polyY, 0, 8, Theme.fillColor);
  		g.setColor(Theme.frameColor);
  		g.drawRoundRect(21, 48, 200, 227, 10, 10);
  		super.paint(g);
  	}
	
	public final void buildList() {
		String[] items;
		// While the session is busy, resume heads the list and the list starts at y 69 instead of
		// 79, ten pixels higher, to fit five entries instead of four.
		if(GameSession.getInstance().isBusy()) {
			items = new String[] { 
					resumeLabel, 
					playLabel, 
					highScoresLabel, 
					settingsLabel, 
					helpLabel
			};
			list.setBounds(22, 69, 198, 225, 10);
		} else {
			items = new String[] { 
					playLabel, 
					highScoresLabel, 
					settingsLabel, 
					helpLabel
			};
			list.setBounds(22, 79, 198, 225, 10);
		}
		
		list.setItems(items, null, null);
	}

	public final void onPause() {
	}

	public final void onDestroy() {
		GameController.stopThemeMusic();
	}

	public final void showRestoreError() {
		byte lastResult = AsyncTask.getLastFailCode();
		// A last fail code of -5 selects string 29; any other code selects string 11.
		int id = (lastResult == -5) ? 29 : 11;
		alert.setText(Strings.get(id));
		alert.addChild(alertMenu);
		GameCanvas.setScreen(alert);
	}
	
	public final void showSaveError() {
		alert.setText(Strings.get(33));
		alert.addChild(alertMenu);
		GameCanvas.setScreen(alert);
	}
	
	public final void showScoreSaveError() {
		byte lastResult = AsyncTask.getLastFailCode();
		if(lastResult == 3) {
			alert.setText(Strings.get(74));
		} else {
			alert.setText(Strings.get(33));
		}
		
		alert.addChild(alertMenu);
		GameCanvas.setScreen(alert);
	}
	
	public final void handle(SoftKeyCommand c, ItemSelector src) {
		if(src == mainMenuOptions) {
			if(c == selectItem) {
				// The label text decides the action, so each label must differ from the others.
				// Any choice that matches no label does nothing.
				String choice = list.getSelectedLabel();
				if(choice.equals(playLabel)) {
					GameController.stopThemeMusic();
					// Only the play entry puts up a spinner before asking for the state change.
					GameCanvas.setScreen(new HourglassSpinner());
					GameController.advanceState((short) 56, (short) 11);
					return;
				} 
				
				if(choice.equals(resumeLabel)) {
					GameController.stopThemeMusic();
					GameController.advanceState((short) 51, (short) 11);
					return;
				}

				if(choice.equals(settingsLabel)) {
					GameController.advanceState((short) 410, (short) 11);
					return;
				}
				
				if(choice.equals(helpLabel)) {
					GameController.advanceState((short) 12, (short) 11);
					return;
				}
				
				if(choice.equals(highScoresLabel)) {
					GameController.advanceState((short) 440, (short) 11);
					return;
				}
			} else if(c == exitItem) {
				GameController.stopThemeMusic();
				GameController.exitApp();
				return;
			}
		} else if(src == alertMenu) {
			if(c == okItem) {
				// Only states 54 and 453 return to the main menu and rebuild it when the state
				// change succeeds; 408 goes to state 16 and other states ignore the command.
				switch(GameController.state) {
					case 54: {
						boolean advanced = GameController.advanceState((short) 11, (short) 54);
						if(!advanced) return;
						break;
					}

					case 408: {
						GameController.advanceState((short) 16, (short) 408);
						return;
					}

					case 453: {
						boolean advanced = GameController.advanceState((short) 11, (short) 453);
						if(!advanced) return;
						break;
					}

					default: return;
				}
				// Rebuilt so the resume entry matches the session after the state change, then
				// this screen replaces the alert.
				buildList();
				GameCanvas.setScreen(this);
			}
		}
	}
}
