/*
 * The launcher activity. On creation it loads the statistics and the saved game, sets the defaults
 * of the settings, starts the Director on the GL view with the main menu, and saves the statistics
 * and the current game before every pause and stop. beginVersusGame and resumeGame fill
 * currentGame and push a GameScene with this object as the game-over listener. gameOver records
 * the human's place and clears the saved game. It also holds the build's store links, two
 * interstitial ad points, debug settings kept in memory, and native dialogs whose callbacks run
 * under the Director's lock.
 */
package com.welronix.hearts_demobuynow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.game.PlayerVector;
import com.welronix.hearts_demobuynow.game.players.ComputerPlayer;
import com.welronix.hearts_demobuynow.game.players.EasyPlayer;
import com.welronix.hearts_demobuynow.game.players.HardPlayer;
import com.welronix.hearts_demobuynow.game.players.HumanPlayer;
import com.welronix.hearts_demobuynow.game.players.MediumPlayer;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.hearts_demobuynow.scene.MoveToSceneTransition;
import com.welronix.marketingsauron.MarketingService;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.Store;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.ui.Director;
import com.welronix.util.Size;

/**
 * The launcher activity: starts the Director with the main menu, begins and resumes games with the
 * players and rules of the settings, and keeps the game in progress and the statistics saved.
 */
public class HeartsApplication extends ConcreteApplication implements HeartsGame.GameOverListener {
	/**
	 * The first pass mode for each pass-mode setting (OPTION_PASS_MODES): 0 rotates from left,
	 * then left, across, right and none.
	 */
	private static final int[] FIRST_PASS_MODES = { 1, 1, 2, 3, 0 };

	/**
	 * The game being shown or ready to resume; null when there is none.
	 */
	private HeartsGame currentGame;
	/**
	 * Like stackedDeck and achievementCountOverride, this is kept only in this object and never
	 * written to the preferences, so it starts fresh on every launch.
	 */
	private boolean cheatsEnabled;
	private int stackedDeck, achievementCountOverride;
	/**
	 * Both are made in onCreate after MarketingService.start.
	 */
	private AdPoint betweenHandsAd, rateAd;

	public interface NativeDialogListener {
		/**
		 * inputText is null when the dialog has no text field.
		 */
		void buttonClicked(DialogInterface dialog, int whichButton, String inputText);
	}

	/**
	 * Keeps the game in progress in the store, so that it can be resumed after the app was closed.
	 */
	public static class SavedGameStateHandler {
		private static final String storeName = "savedgame";

		public static void save() {
			HeartsGame game = getHeartsApplication().currentGame;
			// Writing null when there is no game is how gameOver clears the saved game.
			Store.writeData(storeName, game == null ? null : PLStateSaver.save(game));
		}

		static HeartsGame load() {
			try {
				byte[] data = Store.readData(storeName);
				// Missing or empty data means no saved game. A load error is printed and also
				// gives null, so the app starts without a game instead of failing.
				return data == null || data.length == 0 ? null : (HeartsGame) PLStateLoader.load(data);
			} catch (StateSaverException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public HeartsApplication() {
	}

	public static HeartsApplication getHeartsApplication() {
		return (HeartsApplication) getConcreteApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAllStatics();
		try {
			// A failed statistics load is printed and ignored, so the app still starts.
			Statistics.load();
		} catch (StateSaverException e) {
			e.printStackTrace();
		}
		Preferences prefs = Preferences.getSharedPreferences();
		// These are the defaults of the settings that beginVersusGame reads; passMode 0 is the
		// rotating choice of FIRST_PASS_MODES.
		prefs.setDefault("animations", true);
		prefs.setDefault("maxPoints", 100);
		prefs.setDefault("passMode", 0);

		setContentView(R.layout.main);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The layout size is derived from the screen's size in pixels.
		Director.init(this, (GLSurfaceView) findViewById(R.id.glview), getLayoutSize(new Size.Int(metrics.widthPixels, metrics.heightPixels)));
		// Started before the AdPoints are made, so they can find the configuration kept from the
		// last start.
		MarketingService.start();
		betweenHandsAd = new AdPoint("betweenhands_interstitial");
		rateAd = new AdPoint("rate_interstitial");
		currentGame = SavedGameStateHandler.load();

		Runnable save = new Runnable() {
			public void run() {
				// Holding the Director's lock keeps code that runs under the same lock from
				// changing the game or the statistics while they are written.
				synchronized (Director.getLock()) {
					Statistics.save();
					SavedGameStateHandler.save();
				}
			}
		};
		// The same save runs before both pause and stop.
		runBeforePause(save);
		runBeforeStop(save);
		Director.start(new MainScene());
	}

	public HeartsGame getCurrentGame() {
		return currentGame;
	}

	/**
	 * The human and three computer players of the chosen difficulty, with the chosen rules.
	 */
	public void beginVersusGame() {
		Preferences prefs = Preferences.getSharedPreferences();
		PlayerVector players = new PlayerVector();
		players.addElement(new HumanPlayer());
		for (int i = 0; i < 3; i++) {
			ComputerPlayer player;
			// Difficulty 0 gives easy players, 1 gives medium, and any other value gives hard.
			switch (prefs.getInt("difficulty")) {
			case 0:
				player = new EasyPlayer();
				break;
			case 1:
				player = new MediumPlayer();
				break;
			default:
				player = new HardPlayer();
				break;
			}
			// Each computer player is randomized against the players added so far, starting with
			// the human.
			player.randomize(players);
			players.addElement(player);
		}
		int passChoice = prefs.getInt("passMode");
		// passMode must be 0 to 4. For example, 0 gives a rotating game that starts at
		// FIRST_PASS_MODES[0] = 1, while 3 gives a fixed mode 3.
		currentGame = new HeartsGame(players, prefs.getInt("maxPoints"), passChoice == 0, FIRST_PASS_MODES[passChoice], prefs.getBoolean("jackOfDiamonds"));
		// The scene is pushed before the game starts.
		showGame().startGame();
	}

	/**
	 * Back into the game in progress, or the one saved when the app was last closed.
	 */
	public void resumeGame() {
		// currentGame must be set before this call, since showGame uses it directly.
		showGame();
		currentGame.resumeSavedGame();
	}

	private GameScene showGame() {
		// Set on every showing, so gameOver hears the end of both new and resumed games.
		currentGame.setGameOverListener(this);
		GameScene scene = new GameScene(currentGame);
		Director.pushScene(scene, new MoveToSceneTransition());
		return scene;
	}

	public void gameOver(PlayerVector playerOrder) {
		// The place is the index plus one: a human at index 0 finishes first.
		Statistics.gamePlace(playerOrder.indexOfHumanPlayer() + 1);
		Statistics.save();
		// Cleared before saving, so a finished game is not offered for resuming.
		currentGame = null;
		SavedGameStateHandler.save();
	}

	public boolean hasBuyNow() {
		return true;
	}

	public boolean shouldShowAds() {
		return true;
	}

	public boolean hasMCG() {
		return Layout.getBuild().getBoolean("hasMCG");
	}

	public boolean hasConcrete() {
		return Layout.getBuild().getBoolean("hasConcrete");
	}

	public void gotoBuyNow() {
		gotoURL(Layout.getBuild().getString("buyNowURL"));
	}

	public void gotoMCG() {
		gotoURL(Layout.getBuild().getString("mcgURL"));
	}

	public void openConcrete() {
		gotoURL(Layout.getBuild().getString("concreteURL"));
	}

	public boolean showBetweenHandsInterstitialAd(Runnable continuation) {
		return betweenHandsAd.showInterstitial(continuation);
	}

	public void prepareRateInterstitial() {
		rateAd.loadAd();
	}

	public void showRateInterstitialAd(Runnable continuation) {
		// When no ad was shown, the continuation runs at once, so the caller goes on either way.
		if (!rateAd.showInterstitial(continuation) && continuation != null) {
			continuation.run();
		}
	}

	public boolean areCheatsEnabled() {
		return cheatsEnabled;
	}

	public void setCheatsEnabled(boolean enabled) {
		cheatsEnabled = enabled;
	}

	public int getStackedDeck() {
		return stackedDeck;
	}

	public void setStackedDeck(int deck) {
		stackedDeck = deck;
	}

	public int getAchievementCountOverride() {
		return achievementCountOverride;
	}

	public void setAchievementCountOverride(int count) {
		achievementCountOverride = count;
	}

	/**
	 * An Android dialog, with a text field when hasTextInput; each listener is called under the
	 * Director's lock with the text entered.
	 */
	public static void showNativeDialogOnMainThread(final String title, final String message, final String positiveButton,
			final String negativeButton, final NativeDialogListener positiveListener, final NativeDialogListener negativeListener,
			final boolean hasTextInput, final String initialText, final int maxLength, final boolean cancelable) {
		final HeartsApplication app = getHeartsApplication();
		// The dialog is built on Android's main thread, because the caller may be on another
		// thread.
		app.runOnUiThread(new Runnable() {
			public void run() {
				EditText input = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(app).setTitle(title).setMessage(message).setCancelable(cancelable);
				if (hasTextInput) {
					input = new EditText(app);
					input.setText(initialText);
					// Text typed or pasted into the field is capped at maxLength characters.
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
					builder.setView(input);
				}
				builder.setPositiveButton(positiveButton, dialogListener(positiveListener, input));
				builder.setNegativeButton(negativeButton, dialogListener(negativeListener, input));
				builder.show();
			}
		});
	}

	private static DialogInterface.OnClickListener dialogListener(final NativeDialogListener listener, final EditText input) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				synchronized (Director.getLock()) {
					// The text is read at the moment of the click; it is null when there is no
					// field.
					listener.buttonClicked(dialog, whichButton, input == null ? null : input.getText().toString());
				}
			}
		};
	}
}
