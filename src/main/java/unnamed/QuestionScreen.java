/*
 * Runs one quiz question on screen: a start prompt first, then a scroll list of choices while a
 * background thread takes away one random wrong choice after every 2 seconds without input. Each
 * removal lowers remaining, and remaining is the score awarded when the player checks the right
 * choice; a wrong, non-blank choice calls retry on the owner instead. The owner's state field
 * controls painting and key handling: state 3 draws a countdown image, and state 4 is the live
 * question. Feedback goes through one reused AlertBox, and its Next command, like the Next command
 * after showResult, calls owner.update. Back, pause and onPause copy the choice labels into the
 * static answers array before handing control to the owner.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuestionScreen extends ScreenContainer implements EventHandler, Runnable {

	/**
	 * The eight vertices trace a rectangle from about (22,66) to (220,275) with each corner cut by
	 * 2 pixels.
	 */
	private static final int[] POLY_X = { 22, 24, 218, 220, 220, 218, 24, 22 };
	private static final int[] POLY_Y = { 68, 66, 66, 68, 273, 275, 275, 273 };

	private QuizRound owner;

	// start prompt
	private SoftKeyCommand startButton;
	private SoftKeyCommand checkButton;
	private SoftKeyCommand pauseButton;
	private SoftKeyCommand backButton;
	private SoftKeyCommand nextButton;

	private ItemSelector startMenu;
	private ItemSelector answerMenu;
	private ItemSelector alertMenu;

	private AlertBox alert;

	private boolean running;
	private boolean timerActive;

	/**
	 * The index of the right choice in quiz; start sets it to 0 and restore sets it to a given
	 * value.
	 */
	private int correctIndex;

	private Random random;

	/**
	 * Starts at 5 and drops by one with each removed choice; it is the score added when the right
	 * choice is checked.
	 */
	public int remaining;

	private Thread timerThread;

	/**
	 * Static, so the answer labels saved before a back, pause or exit prompt are shared by all
	 * instances. Each new screen replaces the array with a fresh one.
	 */
	public static String[] answers;

	private ScrollList quiz;
	public int selected;

	private Image imageOne, imageTwo, imageThree;
	private Image imageBackground;

	public QuestionScreen(QuizRound owner) {
		super();
		this.owner = owner;
		setTitle(Strings.get(87));

		startButton = new SoftKeyCommand(Strings.get(101));
		backButton = new SoftKeyCommand(Strings.get(8));

		startMenu = new ItemSelector();
		startMenu.listener = this;
		startMenu.setSelected(startButton);
		startMenu.setPending(backButton);

		checkButton = new SoftKeyCommand(Strings.get(95));
		pauseButton = new SoftKeyCommand(Strings.get(85));

		answerMenu = new ItemSelector();
		answerMenu.listener = this;
		answerMenu.setSelected(checkButton);
		answerMenu.setPending(pauseButton);

		nextButton = new SoftKeyCommand(Strings.get(71));

		// A single alert is reused for every message, and its alertMenu child supplies the Next
		// command.
		alert = new AlertBox("");

		alertMenu = new ItemSelector();
		alertMenu.listener = this;
		alertMenu.setSelected(nextButton);

		alert.addChild(alertMenu);
		random = new Random();

		answers = new String[5];
		quiz = new ScrollList();
		quiz.setBounds(0 + 22, 0 + 65, 0 + 198, 0 + 205, 14);
		try {
			imageOne = Image.createImage("/images/one.png");
			imageTwo = Image.createImage("/images/two.png");
			imageThree = Image.createImage("/images/three.png");
			imageBackground = Image.createImage("/images/indi_bg.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics screenGraphics) {
		DirectGraphics directgraphics = DirectUtils
				.getDirectGraphics(screenGraphics);
		// The outline is drawn first and the fill second, using the same eight points.
		directgraphics.drawPolygon(POLY_X, 0, POLY_Y, 0, 8, Theme.outlineColor);
		directgraphics.fillPolygon(POLY_X, 0, POLY_Y, 0, 8, Theme.fillColor);

		screenGraphics.setColor(Theme.frameColor);
		screenGraphics.drawRoundRect(21, 67, 200, 207, 10, 10);
		super.paint(screenGraphics);
		screenGraphics.setColor(Theme.textColor);
		screenGraphics.setFont(Theme.smallBoldFont);

		if (owner.state == 3) {
			screenGraphics.drawImage(imageBackground, 189, 41, Graphics.TOP
					| Graphics.LEFT);
			screenGraphics.setColor(Theme.textColor);
			// For example, trackIndex 0 with 10 tracks shows "1/10" during the countdown.
			String s = (owner.trackIndex + 1) + "" + "/" + owner.tracks.length
					+ "";
			screenGraphics.drawString(s, 214, 41, Graphics.TOP
					| Graphics.HCENTER);

			// getCountdownSeconds picks which of the three number images is drawn centred on the
			// screen.
			switch (owner.getCountdownSeconds()) {
			// The default label falls through to case 1, so any countdown outside 2 and 3 draws the
			// first image.
			default:
			case 1:
				screenGraphics.drawImage(imageOne, GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 2, Graphics.VCENTER
								| Graphics.HCENTER);
				break;
			case 2:
				screenGraphics.drawImage(imageTwo, GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 2, Graphics.VCENTER
								| Graphics.HCENTER);
				break;
			case 3:
				screenGraphics.drawImage(imageThree, GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 2, Graphics.VCENTER
								| Graphics.HCENTER);
				break;
			}
		} else if (owner.state == 4) {
			screenGraphics.drawImage(imageBackground, 189, 41, Graphics.TOP
					| Graphics.LEFT);
			screenGraphics.setColor(Theme.textColor);
			String s = (owner.trackIndex) + "" + "/" + owner.tracks.length + "";
			screenGraphics.drawString(s, 214, 41, Graphics.TOP
					| Graphics.HCENTER);
		}
	}

	/**
	 * The timer thread is not started here; startTimer starts it once the start prompt has been
	 * passed.
	 */
	public final void start(String[] data) {
		addChild(startMenu);
		timerActive = false;
		correctIndex = 0;
		remaining = 5;
		quiz.setItems(data, null, null);
		addChild(quiz);
		selected = 0;
	}

	/**
	 * Each call starts a new thread; pause clears running, so the run loop stops within one 200 ms
	 * sleep.
	 */
	public final void startTimer() {
		addChild(answerMenu);
		answerMenu.setSelected(checkButton);
		answerMenu.setPending(pauseButton);
		running = true;
		GameController.resetIdleTimer();
		timerThread = new Thread(this);
		timerThread.start();
	}

	public final void pause() {
		timerActive = false;
		running = false;
	}

	public final void restore(String[] data, int correct) {
		quiz.setItems(data, null, null);
		correctIndex = correct;
		timerActive = true;
	}

	public final void showResult(int score, int correct, int total) {
		// The question content is replaced by two result labels and a spacer, and answerMenu now
		// offers only Next, with no pending command.
		removeAllChildren();
		StringBuffer buffer = new StringBuffer();
		buffer.append(correct).append("/").append(total);
		int height = Theme.smallBoldFont.getHeight() + 4;
		MarqueeLabel correctLabel = new MarqueeLabel(Strings.get(18), buffer.toString());
		correctLabel.setBounds(0 + 27, 0 + 78, 0 + 188, height);
		addChild(correctLabel);
		Spacer spacer = new Spacer(4);
		addChild(spacer);
		MarqueeLabel scoreLabel = new MarqueeLabel(Strings.get(91), String
				.valueOf(score));
		// The score label is placed one label height plus 10 pixels below the correct-count label.
		scoreLabel.setBounds(0 + 27, 0 + (78 + height + 10), 0 + 188, height);
		addChild(scoreLabel);

		setTitle(Strings.get(88));
		answerMenu.setSelected(nextButton);
		answerMenu.clearPending();
		addChild(answerMenu);
		GameCanvas.setScreen(this);
	}

	public final void handleKey(int key) {
		// Outside state 4, every key is swallowed, including scrolling keys that would otherwise
		// go to the superclass.
		if (owner.state != 4) {
			// ignore
		} else if (key == Canvas.KEY_NUM5) {
			// key 5 checks the selected answer
			selected = quiz.getSelectedIndex();
			// For example, after two removals remaining is 3, so a correct check adds 3 points.
			if (selected == correctIndex) {
				owner.addScore(remaining);
			} else if (!quiz.getLabel(selected).equals("")) {
				owner.retry();
			}
		} else {
			super.handleKey(key);
		}
	}

	public final void handle(SoftKeyCommand command, ItemSelector item) {
		// handle start prompt
		if (item == startMenu) {
			if (command == startButton) {
				owner.goNext();
			} else if (command == backButton) {
				// The five labels are saved, with null saved as "", before game over is shown.
				for (int i = 0; i <= 4; i++) {
					if (quiz.getLabel(i) != null) {
						answers[i] = quiz.getLabel(i);
					} else {
						answers[i] = "";
					}
				}
				owner.showGameOver();
			}
		} else if (item == answerMenu) {
			// While the owner is disabled, answer commands are dropped, but start prompt and alert
			// commands still work.
			if (!owner.finished) {
				return;
			}

			if (command == checkButton) {
				selected = quiz.getSelectedIndex();
				if (selected == correctIndex) {
					owner.addScore(remaining);
				} else if (!quiz.getLabel(selected).equals("")) {
					owner.retry();
				}
			} else if (command == pauseButton) {
				for (int i = 0; i <= 4; i++) {
					if (quiz.getLabel(i) != null) {
						answers[i] = quiz.getLabel(i);
					} else {
						answers[i] = "";
					}
				}
				owner.abort();
			} else if (command == nextButton) {
				// Next reaches this branch after showResult has put it on answerMenu.
				owner.update();
			}
			// handle alert prompt
		} else if (item == alertMenu && command == nextButton) {
			owner.update();
		}
	}

	// removes one random wrong answer while the screen is visible
	private synchronized void eliminateWrongAnswer() {
		// Choices are removed only while the question is live.
		if (owner.state != 4) {
			return;
		}

		boolean eliminated = false;
		// A random index is drawn again and again until it lands on a choice that is neither the
		// right one nor already blank; the loop also ends once the screen is hidden.
		while (!eliminated && visible) {
			int i = Math.abs(random.nextInt(quiz.itemCount));
			if (i != correctIndex && !quiz.getLabel(i).equals("")) {
				quiz.setItem(i, "", null);
				owner.clearChoice(i);
				remaining--;
				eliminated = true;
			}
		}

		// With 5 starting points, four removals bring remaining to 1, and then the owner is told
		// that time is up.
		if (remaining == 1) {
			owner.onTimeout();
		}
	}

	public final void showMessage(String s) {
		// setType comes before setText so that the wrap leaves room for the new icon.
		alert.setType(AlertBox.TYPE_INFO);
		alert.setText(s);
		alert.setTimeout(7);
		GameCanvas.setScreen(alert);
	}

	public final void showWrongAnswer() {
		String answer = quiz.getLabel(correctIndex);
		alert.setType(AlertBox.TYPE_WRONG);
		String[] params = { answer };
		alert.setText(Strings.format(109, params));
		// fillColor is set after setType because setType resets it to the default colour.
		alert.fillColor = Theme.alertWrongColor;
		alert.setTimeout(7);
		GameCanvas.setScreen(alert);
	}

	public final void showTimeout() {
		String answer = quiz.getLabel(correctIndex);
		alert.setType(AlertBox.TYPE_WRONG);
		String[] params = { answer };
		alert.setText(Strings.format(115, params));
		alert.setTimeout(7);
		alert.fillColor = Theme.alertWrongColor;
		GameCanvas.setScreen(alert);
	}

	public final void showFinished() {
		alert.setType(AlertBox.TYPE_CORRECT);
		// The default colour is set explicitly because an earlier wrong-answer message may have
		// changed it on this shared alert.
		alert.fillColor = Theme.alertDefaultColor;
		alert.setText(Strings.get(19));
		alert.setTimeout(7);
		GameCanvas.setScreen(alert);
	}

	public final void onShow() {
		super.onShow();
		// The idle timer restarts on each show, so a full 2 seconds pass before the first choice
		// is removed.
		timerActive = true;
		GameController.resetIdleTimer();
	}

	public final void onHide() {
		super.onHide();
		timerActive = false;
	}

	public final void run() {
		while (running) {
			// Idle time is polled every 200 ms, so a choice is removed between about 2.0 and 2.2
			// seconds after the last reset.
			if (timerActive && GameController.getIdleTime() > (2 * 1000)) {
				eliminateWrongAnswer();
				GameController.resetIdleTimer();
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void onPause() {
		// Labels are saved in every state except 2, but abort is always called.
		if (owner.state != 2) {
			for (int i = 0; i <= 4; i++) {
				if (quiz.getLabel(i) != null) {
					answers[i] = quiz.getLabel(i);
				} else {
					answers[i] = "";
				}
			}
		}
		owner.abort();

	}
}
