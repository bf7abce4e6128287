/*
 * Holds the game's user-facing text in public static fields and fills them for one of two
 * languages when setLanguage is called. Until the first call with 0 or 1, each language field is
 * null. Both language branches assign the same fields, in the same order, with arrays of equal
 * length whose positions match. Index-based lookups into these arrays therefore stay valid after a
 * language change. Partway through each branch LevelCatalog.reloadStrings is called, so that call
 * is tied to the order of the assignments around it.
 */
package src;

/**
 * All state is static and shared by every user of the class. A language change replaces each field
 * with a newly allocated array or string. A caller that kept a reference to an old array keeps the
 * old texts, while a caller that re-reads the field sees the new ones.
 */
public final class GameStrings {

	/**
	 * Single words for a yes/no choice. The confirm arrays further down hold their own separate
	 * copies of these words, so editing one does not change the other.
	 */
	public static String yesText;

	public static String noText;

	/**
	 * movesWord, movesLabel and movesCaption are three distinct fields. Case 0 gives the first two
	 * the same lowercase word and the caption a capitalized one, so each place that uses them can
	 * be reworded on its own.
	 */
	public static String movesWord;

	public static String editLabel;

	public static String viewLabel;

	public static String menuLabel;

	/**
	 * Editor feedback texts: confirmations after a save or a load, plus prompts asked before
	 * overwriting a slot, loading over unsaved work, clearing the level, or leaving the editor.
	 */
	public static String levelSavedMessage;

	public static String overwriteSlotPrompt;

	public static String slotLabel;

	public static String levelLoadedMessage;

	public static String loadWithoutSavingPrompt;

	public static String clearedMessage;

	public static String clearLevelPrompt;

	public static String exitWithoutSavingPrompt;

	/**
	 * Editor validation texts: the two missing messages are lowercase fragments, cannotRunMessage
	 * ends in a colon, and insertBoxesHint is a full sentence.
	 */
	public static String missingTargetMessage;

	public static String missingBoxMessage;

	public static String cannotRunMessage;

	public static String insertBoxesHint;

	/**
	 * These help texts pack several key bindings into one string, separated by '#' characters
	 * rather than newline characters. Keep that separator when editing a translation.
	 */
	public static String editorHelpText;

	public static String cameraHelpText;

	/**
	 * Level status words shown for unlocked, skipped, done and locked levels, with the move count
	 * label alongside.
	 */
	public static String unlockedStatus;

	public static String skippedStatus;

	public static String doneStatusLabel;

	public static String movesLabel;

	public static String lockedStatus;

	/**
	 * The count 50 is written into this text as a literal, as it is in unlockMasterDialog; it is
	 * not derived from any field in this class.
	 */
	public static String unlockRequirement;

	public static String loadingMessage;

	public static String backLabel;

	public static String levelLabel;

	public static String playLabel;

	public static String skipLabel;

	public static String selectLabel;

	public static String playTimeLabel;

	/**
	 * The time units are single letters and are identical in both language branches; only
	 * playTimeLabel is translated.
	 */
	public static String hoursUnit;

	public static String minutesUnit;

	public static String secondsUnit;

	public static String statisticsLabel;

	public static String totalLabel;

	public static String doneLevelsLabel;

	public static String skippedLevelsLabel;

	public static String backCommand;

	public static String movesCaption;

	public static String resumeLabel;

	public static String returnLabel;

	public static String selectMenuLabel;

	/**
	 * Editor tool names. Both branches give four entries in the same order, so a tool index names
	 * the same tool in either language.
	 */
	public static String[] toolNames;

	public static String[] cameraModeNames;

	public static String[] viewMenuItems;

	public static String[] editMenuItems;

	/**
	 * Six color entries in both branches. colorNames and colorAdjectives are separate arrays so a
	 * language can use a different word form for each. In case 0 they hold identical words; in
	 * case 1 they differ.
	 */
	public static String[] colorNames;

	public static String[] colorAdjectives;

	/**
	 * Five difficulty names in both branches, with index 4 being the tier that
	 * masterHowToPlayDialog and unlockMasterDialog describe. This array is assigned before
	 * LevelCatalog.reloadStrings runs.
	 */
	public static String[] difficultyNames;

	/**
	 * The title is at index 0, the off choice at 1 and the on choice at 2. An on/off flag
	 * therefore maps to index 1 when off and 2 when on.
	 */
	public static String[] soundOptions;

	/**
	 * Identical to mainMenuNoResumeItems except for the resume entry at index 1, which shifts
	 * every later item by one. For example, Play is at index 2 here but 1 in the no-resume array,
	 * and Quit is at 8 versus 7. Code that chooses between the two arrays must allow for this
	 * offset.
	 */
	public static String[] mainMenuItems;

	public static String[] mainMenuNoResumeItems;

	/**
	 * Menu arrays share one layout: index 0 is the title, the selectable entries follow, and Back
	 * is last where a menu has one. quitConfirmItems, deleteCareerItems and defaultSettingsItems
	 * end with No instead.
	 */
	public static String[] optionsMenuItems;

	public static String[] helpMenuItems;

	public static String[] aboutMenuItems;

	public static String[] quitConfirmItems;

	public static String[] videoMenuItems;

	/**
	 * Six volume steps, from loudest down to mute, occupy indices 1 to 6, with Back at 7.
	 */
	public static String[] soundMenuItems;

	public static String[] cameraMenuItems;

	public static String[] languageMenuItems;

	public static String[] deleteCareerItems;

	public static String[] defaultSettingsItems;

	public static String[] howToPlayItems;

	public static String[] optionsHelpItems;

	/**
	 * The particles, appearance, background, camera-type, distance and altitude arrays are the
	 * submenus under video and camera, using the same title-first, Back-last layout.
	 */
	public static String[] particlesMenuItems;

	public static String[] appearanceMenuItems;

	/**
	 * Seven named backgrounds sit at indices 1 to 7, followed by the random choice at 8, no
	 * background at 9 and Back at 10, for a length of 11 in both branches.
	 */
	public static String[] backgroundMenuItems;

	public static String[] cameraTypeMenuItems;

	/**
	 * Distance and altitude use the same five steps at indices 1 to 5 in both branches, running
	 * from the largest to the smallest.
	 */
	public static String[] distanceMenuItems;

	public static String[] altitudeMenuItems;

	/**
	 * Assigned after the language switch rather than inside it, so it holds the same text whatever
	 * language is chosen.
	 */
	public static String[] hiddenAboutItems;

	/**
	 * In-game menu arrays keep an empty string at index 1 between the title and the first choice.
	 * Every choice therefore sits one index later than in its main-menu counterpart: Mute is index
	 * 6 in soundMenuItems but 7 in gameSoundItems.
	 */
	public static String[] gameMenuItems;

	public static String[] gameOptionsItems;

	/**
	 * Unlike the other in-game arrays, index 1 here holds the question text rather than an empty
	 * string, with Yes at 2 and No at 3.
	 */
	public static String[] exitConfirmItems;

	public static String[] gameVideoItems;

	public static String[] gameSoundItems;

	public static String[] gameCameraItems;

	public static String[] gameParticlesItems;

	public static String[] gameAppearanceItems;

	public static String[] gameBackgroundItems;

	public static String[] gameCameraTypeItems;

	public static String[] gameDistanceItems;

	public static String[] gameAltitudeItems;

	/**
	 * Dialog arrays put the title at 0 and the message body at 1, followed by either one button
	 * (OK) or two (Yes, No) starting at index 2.
	 */
	public static String[] restartWarningDialog;

	public static String[] rewriteDialog;

	public static String[] savedDialog;

	public static String[] saveErrorDialog;

	public static String[] howToPlayDialog;

	public static String[] masterHowToPlayDialog;

	public static String[] unlockMasterDialog;

	/**
	 * Replaces the text fields with the chosen language's texts, allocating fresh arrays on each
	 * call. Only lang 0 and lang 1 are handled. Any other value skips the switch and leaves the
	 * language fields as they were, which is null on a first call, while hiddenAboutItems is still
	 * assigned.
	 */
	public static void setLanguage(int lang) {
		// There is no default branch, so an out-of-range lang falls straight through to the
		// assignment below the switch.
		switch (lang) {
			// English texts. Case 1 assigns the same fields in the same order.
			case 0:
				yesText = "Yes";
				noText = "No";
				movesWord = "moves";
				toolNames = new String[]{"Wall", "Box", "Target", "Erase"};
				cameraModeNames = new String[]{"Free camera", "Rotary camera", "Isometric camera", "Top view"};
				viewMenuItems = new String[]{"Back", "View", "Play", "Save", "Load", "Clear", "Help", "Exit"};
				editMenuItems = new String[]{"Back", "Edit", "Play", "Save", "Load", "Clear", "Help", "Exit"};
				editLabel = "Edit";
				viewLabel = "View";
				menuLabel = "Menu";
				levelSavedMessage = "Level has been successfully saved!";
				overwriteSlotPrompt = "Do you really want to overwrite saved level on this slot?";
				slotLabel = "Slot:";
				levelLoadedMessage = "Level has been successfully loaded.";
				loadWithoutSavingPrompt = "Are you sure you want to load level without saving the previous one?";
				clearedMessage = "Cleared..";
				clearLevelPrompt = "Are you sure you want to clear this level?";
				exitWithoutSavingPrompt = "Do you really want to exit without saving?";
				colorNames = new String[]{"Red", "Green", "Blue", "Yellow", "Turquoise", "Purple"};
				colorAdjectives = new String[]{"Red", "Green", "Blue", "Yellow", "Turquoise", "Purple"};
				missingTargetMessage = "target missing";
				missingBoxMessage = "box missing";
				cannotRunMessage = "Cannot run:";
				insertBoxesHint = "Insert some boxes and targets.";
				editorHelpText = "2,4,6,8 => cursor move# 5 => build/clear# 0 => change color of the box/target# Right softkey => tool selection";
				cameraHelpText = "2,4,6,8 => rotate camera# 1,3 => zoom in/out# Right softkey => camera type";
				difficultyNames = new String[]{"Novice", "Amateur", "Advanced", "Profesional", "Master"};
				// Runs after the editor, color and difficulty texts are set but before the status,
				// menu and dialog fields below. If reloadStrings reads any of those later fields,
				// it sees the previous call's values, or null on the very first call. Moving this
				// line changes what it sees.
				LevelCatalog.reloadStrings();
				unlockedStatus = "UNLOCKED";
				skippedStatus = "SKIPPED";
				doneStatusLabel = "DONE:";
				movesLabel = "moves";
				lockedStatus = "LOCKED";
				unlockRequirement = "50 levels done required";
				loadingMessage = "Loading...";
				backLabel = "Back";
				levelLabel = "Level";
				playLabel = "Play";
				skipLabel = "Skip";
				selectLabel = "Select";
				soundOptions = new String[]{"Sounds", "Off", "On"};
				// Index 0 of each menu array is a heading, not a selectable entry.
				mainMenuItems = new String[]{"Main menu", "Resume", "Play", "Level editor", "Options", "Help", "About", "Statistics", "Quit"};
				mainMenuNoResumeItems = new String[]{"Main menu", "Play", "Level editor", "Options", "Help", "About", "Statistics", "Quit"};
				optionsMenuItems = new String[]{"Options", "Video", "Sounds", "Camera", "Language", "Delete career", "Default settings", "Back"};
				helpMenuItems = new String[]{"Help", "How to play", "Options help", "Back"};
				aboutMenuItems = new String[]{"About", "Programming & Graphics: Tomas Kral# Music: Martin Horak## Game by BoxStudio# www.boxstudio.example", "Back"};
				quitConfirmItems = new String[]{"Quit", "Yes", "No"};
				videoMenuItems = new String[]{"Video", "Particles", "Appearance", "Background", "Back"};
				soundMenuItems = new String[]{"Sounds", "Very loud", "Loud", "Medium", "Quiet", "Very quiet", "Mute", "Back"};
				cameraMenuItems = new String[]{"Camera", "Type", "Distance", "Altitude", "Back"};
				// Both branches list the same two language names at indices 1 and 2, so this list
				// reads the same whichever language is active.
				languageMenuItems = new String[]{"Language", "English", "\u010cesky", "Back"};
				deleteCareerItems = new String[]{"Delete career", "Yes", "No"};
				defaultSettingsItems = new String[]{"Default settings", "Yes", "No"};
				// The whole help body is one string at index 1. The 15-move take-back limit it
				// mentions is literal text and is not read from any field.
				howToPlayItems = new String[]{"How to play", "Press 2/4/6/8 or D-pad [rocker switch] to move boxes. The goal of this game is to get all boxes to target with similar color, all in the same time. By using key 1 or left softkey you can take back up to 15 moves (not in levels with Profesional difficulty).", "Back"};
				optionsHelpItems = new String[]{"Options help", "If you have some older phone model, it's recommended to deactivate displaying of textures and particles to run the game smoothly. You can also change the game background, volume of sounds and melodies. In camera settings you can adjust the distance or altitude of ingame camera, or switch it to interactive mode (not recommended for beginners).", "Back"};
				particlesMenuItems = new String[]{"Particles", "Off", "On", "Back"};
				appearanceMenuItems = new String[]{"Appearance", "Textures", "Monolithic colors", "Halftones", "Back"};
				backgroundMenuItems = new String[]{"Background", "Ametyst", "Blobs", "Turbulence", "Metal", "Bubbles", "Maze", "Star field", "Random", "No backgroung", "Back"};
				cameraTypeMenuItems = new String[]{"Type", "Interactive", "Static", "Back"};
				distanceMenuItems = new String[]{"Distance", "Very big", "Big", "Medium", "Small", "Very small", "Back"};
				altitudeMenuItems = new String[]{"Altitude", "Very big", "Big", "Medium", "Small", "Very small", "Back"};
				playTimeLabel = "Play time:";
				hoursUnit = "h";
				minutesUnit = "m";
				secondsUnit = "s";
				statisticsLabel = "Statistics";
				totalLabel = "Total";
				doneLevelsLabel = "Done levels";
				skippedLevelsLabel = "Skipped levels";
				backCommand = "Back";
				movesCaption = "Moves";
				// Resume, Save, Options, Restart and Exit occupy indices 2 to 6, after the title
				// and the empty entry.
				gameMenuItems = new String[]{"Menu", "", "Resume", "Save", "Options", "Restart", "Exit"};
				gameOptionsItems = new String[]{"Options", "", "Video", "Sounds", "Camera", "Back"};
				exitConfirmItems = new String[]{"Exit", "Really exit without saving?", "Yes", "No"};
				gameVideoItems = new String[]{"Video", "", "Particles", "Appearance", "Background", "Back"};
				gameSoundItems = new String[]{"Sounds", "", "Very loud", "Loud", "Medium", "Quiet", "Very quiet", "Mute", "Back"};
				gameCameraItems = new String[]{"Camera", "", "Type", "Distance", "Altitude", "Back"};
				gameParticlesItems = new String[]{"Particles", "", "Off", "On", "Back"};
				gameAppearanceItems = new String[]{"Appearance", "", "Textures", "Monolighic colors", "Halftones", "Back"};
				gameBackgroundItems = new String[]{"Background", "", "Ametyst", "Blobs", "Turbulence", "Metal", "Bubbles", "Maze", "Star field", "Random", "No backgroung", "Back"};
				gameCameraTypeItems = new String[]{"Type", "", "Interactive", "Static", "Back"};
				gameDistanceItems = new String[]{"Distance", "", "Very big", "Big", "Medium", "Small", "Very small", "Back"};
				gameAltitudeItems = new String[]{"Altitude", "", "Very big", "Big", "Medium", "Small", "Very small", "Back"};
				// Among the seven dialog arrays, rewriteDialog is the only one with two buttons;
				// the rest end with a single OK.
				restartWarningDialog = new String[]{"Warning", "For apply the changes, you must restart the level.", "OK"};
				rewriteDialog = new String[]{"Rewrite", "Do you want to rewrite existing saved game?", "Yes", "No"};
				savedDialog = new String[]{"Done", "The game has been sucesfully saved.", "OK"};
				saveErrorDialog = new String[]{"Error", "Game from editor cannot be saved.", "OK"};
				howToPlayDialog = new String[]{"How to play", "Press 2/4/6/8 or D-pad to move boxes. The main aim of this game is to get all boxes to target with similar color, all in the same time. By using key 1 or left softkey you can take back up to 15 moves (not in levels with Profesional difficulty).", "OK"};
				masterHowToPlayDialog = new String[]{"How to play", "In Master difficulty levels boxes will automatically move after every your move in the direction that is indicated by the arrow in the upper right corner. The direction is changed after each your move clockwise. You are not able to take back your last moves. The game is becoming really difficult.", "OK"};
				unlockMasterDialog = new String[]{"Bravo!", "You have done 50 levels. You have unlocked Master difficuly levels.", "OK"};
				resumeLabel = "Resume";
				returnLabel = "Back";
				selectMenuLabel = "Select";
				break;
			// Assigns the same fields as case 0, in the same order and with equal array lengths;
			// only the text differs.
			case 1:
				yesText = "Ano";
				noText = "Ne";
				movesWord = "tah\u016f";
				toolNames = new String[]{"Ze\u010f", "Bedna", "C\u00edl", "Maz\u00e1n\u00ed"};
				cameraModeNames = new String[]{"Voln\u00fd pohled", "Rotuj\u00edc\u00ed pohled", "Isometrick\u00fd pohled", "Pohled shora"};
				viewMenuItems = new String[]{"Zp\u011bt", "N\u00e1hled", "Hr\u00e1t", "Ulo\u017eit", "Na\u010d\u00edst", "Vymazat", "Pomoc", "Konec"};
				editMenuItems = new String[]{"Zp\u011bt", "Upravit", "Hr\u00e1t", "Ulo\u017eit", "Na\u010d\u00edst", "Vymazat", "Pomoc", "Konec"};
				editLabel = "Upravit";
				viewLabel = "N\u00e1hled";
				menuLabel = "Menu";
				levelSavedMessage = "\u00darove\u0148 byla \u00fasp\u011b\u0161n\u011b ulo\u017eena!";
				overwriteSlotPrompt = "Opravdu si p\u0159ejete p\u0159epsat \u00farove\u0148 na t\u00e9to pozici?";
				slotLabel = "Pozice:";
				levelLoadedMessage = "\u00darove\u0148 byla \u00fasp\u011b\u0161n\u011b na\u010dtena.";
				loadWithoutSavingPrompt = "Opravdu si p\u0159ejete na\u010d\u00edst \u00farove\u0148 bez ukl\u00e1d\u00e1n\u00ed nyn\u00ed otev\u0159en\u00e9 \u00farovn\u011b?";
				clearedMessage = "Vymaz\u00e1no...";
				clearLevelPrompt = "Opravdu si p\u0159ejete vymazat tuto \u00farove\u0148?";
				exitWithoutSavingPrompt = "Opravdu si p\u0159ejete ukon\u010dit editor bez ukl\u00e1d\u00e1n\u00ed?";
				colorNames = new String[]{"\u010cerven\u00e1", "Zelen\u00e1", "Modr\u00e1", "\u017dlut\u00e1", "Tyrkysov\u00e1", "Fialov\u00e1"};
				colorAdjectives = new String[]{"\u010cerven\u00fd", "Zelen\u00fd", "Modr\u00fd", "\u017dlut\u00fd", "Tyrkysov\u00fd", "Fialov\u00fd"};
				missingTargetMessage = "c\u00edl chyb\u00ed";
				missingBoxMessage = "bedna chyb\u00ed";
				cannotRunMessage = "Nelze spustit:";
				insertBoxesHint = "Vlo\u017ete n\u011bjak\u00e9 bedny a c\u00edle.";
				editorHelpText = "2,4,6,8 => pohyb kurzoru# 5 => postav/vyma\u017e# 0 => zm\u011b\u0148 barvu bedny/c\u00edle# Prav\u00fd softkey => v\u00fdb\u011br n\u00e1stroje";
				cameraHelpText = "2,4,6,8 => rotace kamery# 1,3 => p\u0159ibli\u017e/oddal# Prav\u00fd softkey => typ kamery";
				difficultyNames = new String[]{"Nov\u00e1\u010dek", "Amat\u00e9r", "Pokro\u010dil\u00fd", "Profesion\u00e1l", "Mistr"};
				// Sits at the same point as in case 0, so reloadStrings sees the same mix of
				// freshly set and previous fields in either language.
				LevelCatalog.reloadStrings();
				unlockedStatus = "ODEM\u010cENO";
				skippedStatus = "VYNECH\u00c1NO";
				doneStatusLabel = "DOKON\u010cENO:";
				movesLabel = "tah\u016f";
				lockedStatus = "ZAM\u010cENO";
				unlockRequirement = "Mus\u00edte dokon\u010dit 50 \u00farovn\u00ed";
				loadingMessage = "Na\u010d\u00edt\u00e1m...";
				backLabel = "Zp\u011bt";
				levelLabel = "\u00darove\u0148";
				playLabel = "Hr\u00e1t";
				skipLabel = "Vynechat";
				selectLabel = "Vybrat";
				soundOptions = new String[]{"Zvuky", "Vypnout", "Zapnout"};
				mainMenuItems = new String[]{"Hlavn\u00ed menu", "Pokra\u010dovat", "Hr\u00e1t", "Editor \u00farovn\u00ed", "Nastaven\u00ed", "Pomoc", "O h\u0159e", "Statistiky", "Ukon\u010dit"};
				mainMenuNoResumeItems = new String[]{"Hlavn\u00ed menu", "Hr\u00e1t", "Editor \u00farovn\u00ed", "Nastaven\u00ed", "Pomoc", "O h\u0159e", "Statistiky", "Ukon\u010dit"};
				optionsMenuItems = new String[]{"Nastaven\u00ed", "Grafika", "Zvuky", "Kamera", "Jazyk", "Vymazat kari\u00e9ru", "P\u016fvodn\u00ed nastaven\u00ed", "Zp\u011bt"};
				helpMenuItems = new String[]{"Pomoc", "Jak hr\u00e1t", "Mo\u017enosti nastaven\u00ed", "Zp\u011bt"};
				aboutMenuItems = new String[]{"O h\u0159e", "Programov\u00e1n\u00ed & Grafika: Tomas Kral# Hudba: Martin Horak## Game by BoxStudio# www.boxstudio.example", "Zp\u011bt"};
				quitConfirmItems = new String[]{"Ukon\u010dit", "Ano", "Ne"};
				videoMenuItems = new String[]{"Grafika", "\u010c\u00e1stice", "Vzhled", "Pozad\u00ed", "Zp\u011bt"};
				soundMenuItems = new String[]{"Zvuky", "Velmi hlasit\u00e9", "Hlasit\u00e9", "St\u0159edn\u00ed hlasitost", "Tich\u00e9", "Velmi tich\u00e9", "Bez zvuk\u016f", "Zp\u011bt"};
				cameraMenuItems = new String[]{"Kamera", "Typ", "Vzd\u00e1lenost", "V\u00fd\u0161ka", "Zp\u011bt"};
				languageMenuItems = new String[]{"Jazyk", "English", "\u010cesky", "Zp\u011bt"};
				deleteCareerItems = new String[]{"Vymazat kari\u00e9ru", "Ano", "Ne"};
				defaultSettingsItems = new String[]{"P\u016fvodn\u00ed nastaven\u00ed", "Ano", "Ne"};
				howToPlayItems = new String[]{"Jak hr\u00e1t", "Pou\u017e\u00edvejte 2/4/6/8 nebo sm\u011brovou kl\u00e1vesu/joystick pro pohyb s bednami. C\u00edlem t\u00e9to hry je dostat bedny na c\u00edle odpov\u00eddaj\u00edc\u00ed barvy a to tak, \u017ee v\u0161echny bedny na sc\u00e9n\u011b mus\u00ed b\u00fdt na ur\u010den\u00fdch pozic\u00edch ve stejnou chv\u00edli. Pomoc\u00ed kl\u00e1vesy 1 nebo lev\u00e9 funk\u010dn\u00ed kl\u00e1vesy m\u016f\u017eete vr\u00e1tit hru a\u017e o 15 tah\u016f zp\u011bt (neplat\u00ed u \u00farovn\u00ed s obt\u00ed\u017enost\u00ed Profesion\u00e1l).", "Zp\u011bt"};
				optionsHelpItems = new String[]{"Mo\u017enosti nastaven\u00ed", "M\u00e1te-li star\u0161\u00ed typ telefonu, na kter\u00e9m se V\u00e1m hra sek\u00e1, je vhodn\u00e9 v nastaven\u00ed grafiky pod polo\u017ekou vzhled zvolit nezobrazov\u00e1n\u00ed textur (tedy pouze barvy) a vypnout \u010d\u00e1stice. Tak\u00e9 si v nastaven\u00ed m\u016f\u017eete zm\u011bnit hlasitost zvuk\u016f a melodi\u00ed, zm\u011bnit si pozad\u00ed nebo si p\u0159izp\u016fsobit vzd\u00e1lenost a v\u00fd\u0161ku kamery. Lze vybrat mezi statickou a interaktivn\u00ed kamerou (nevhodn\u00e9 pro za\u010d\u00e1te\u010dn\u00edky).", "Zp\u011bt"};
				particlesMenuItems = new String[]{"\u010c\u00e1stice", "Vypnout", "Zapnout", "Zp\u011bt"};
				appearanceMenuItems = new String[]{"Vzhled", "Textury", "Jednolit\u00e9 barvy", "St\u00ednovan\u00e9 barvy", "Zp\u011bt"};
				backgroundMenuItems = new String[]{"Pozad\u00ed", "Ametyst", "Blobs", "Turbulence", "Metal", "Bubbles", "Maze", "Star field", "N\u00e1hodn\u00e9", "\u017d\u00e1dn\u00e9", "Zp\u011bt"};
				cameraTypeMenuItems = new String[]{"Typ", "Interaktivn\u00ed", "Statick\u00e1", "Zp\u011bt"};
				distanceMenuItems = new String[]{"Vzd\u00e1lenost", "Velmi velk\u00e1", "Velk\u00e1", "St\u0159edn\u00ed", "Mal\u00e1", "Velmi mal\u00e1", "Zp\u011bt"};
				altitudeMenuItems = new String[]{"V\u00fd\u0161ka", "Velmi velk\u00e1", "Velk\u00e1", "St\u0159edn\u00ed", "Mal\u00e1", "Velmi mal\u00e1", "Zp\u011bt"};
				playTimeLabel = "Hern\u00ed \u010das:";
				hoursUnit = "h";
				minutesUnit = "m";
				secondsUnit = "s";
				statisticsLabel = "Statistiky";
				totalLabel = "Celkem";
				doneLevelsLabel = "Dokon\u010den\u00fdch \u00farovn\u00ed";
				skippedLevelsLabel = "Vynechan\u00fdch \u00farovn\u00ed";
				backCommand = "Zp\u011bt";
				movesCaption = "Tah\u016f";
				gameMenuItems = new String[]{"Menu", "", "Pokra\u010dovat", "Ulo\u017eit", "Nastaven\u00ed", "Restartovat", "Ukon\u010dit"};
				gameOptionsItems = new String[]{"Nastaven\u00ed", "", "Grafika", "Zvuky", "Kamera", "Zp\u011bt"};
				exitConfirmItems = new String[]{"Ukon\u010dit", "Opravdu ukon\u010dit bez ukl\u00e1d\u00e1n\u00ed?", "Ano", "Ne"};
				gameVideoItems = new String[]{"Grafika", "", "\u010c\u00e1stice", "Vzhled", "Pozad\u00ed", "Zp\u011bt"};
				gameSoundItems = new String[]{"Zvuky", "", "Velmi hlasit\u00e9", "Hlasit\u00e9", "St\u0159edn\u00ed hlasitost", "Tich\u00e9", "Velmi tich\u00e9", "Bez zvuk\u016f", "Zp\u011bt"};
				gameCameraItems = new String[]{"Kamera", "", "Typ", "Vzd\u00e1lenost", "V\u00fd\u0161ka", "Zp\u011bt"};
				gameParticlesItems = new String[]{"\u010c\u00e1stice", "", "Vypnut\u00e9", "Zapnut\u00e9", "Zp\u011bt"};
				gameAppearanceItems = new String[]{"Vzhled", "", "Textury", "Jednolit\u00e9 barvy", "St\u00ednovan\u00e9 barvy", "Zp\u011bt"};
				gameBackgroundItems = new String[]{"Pozad\u00ed", "", "Ametyst", "Blobs", "Turbulence", "Metal", "Bubbles", "Maze", "Star field", "N\u00e1hodn\u00e9", "\u017d\u00e1dn\u00e9", "Zp\u011bt"};
				gameCameraTypeItems = new String[]{"Typ", "", "Interaktivn\u00ed", "Statick\u00e1", "Zp\u011bt"};
				gameDistanceItems = new String[]{"Vzd\u00e1lenost", "", "Velmi velk\u00e1", "Velk\u00e1", "St\u0159edn\u00ed", "Mal\u00e1", "Velmi mal\u00e1", "Zp\u011bt"};
				gameAltitudeItems = new String[]{"V\u00fd\u0161ka", "", "Velmi velk\u00e1", "Velk\u00e1", "St\u0159edn\u00ed", "Mal\u00e1", "Velmi mal\u00e1", "Zp\u011bt"};
				restartWarningDialog = new String[]{"Pozor!", "Pro projeven\u00ed zm\u011bn mus\u00edte restartovat \u00farove\u0148.", "OK"};
				rewriteDialog = new String[]{"P\u0159epsat", "Opravdu chcete p\u0159epsat st\u00e1vaj\u00edc\u00ed ulo\u017eenou hru?", "Ano", "Ne"};
				savedDialog = new String[]{"Hotovo", "Hra byla \u00fasp\u011b\u0161n\u011b ulo\u017eena.", "OK"};
				saveErrorDialog = new String[]{"Pozor!", "Hra z editoru \u00farovn\u00ed nem\u016f\u017ee b\u00fdt ulo\u017eena.", "OK"};
				howToPlayDialog = new String[]{"Jak hr\u00e1t", "Pou\u017e\u00edvejte 2/4/6/8 nebo sm\u011brovou kl\u00e1vesu/joystick pro pohyb s bednami. C\u00edlem t\u00e9to hry je dostat bedny na c\u00edle odpov\u00eddaj\u00edc\u00ed barvy a to tak, \u017ee v\u0161echny bedny na sc\u00e9n\u011b mus\u00ed b\u00fdt na ur\u010den\u00fdch pozic\u00edch ve stejnou chv\u00edli. Pomoc\u00ed kl\u00e1vesy 1 nebo lev\u00e9 funk\u010dn\u00ed kl\u00e1vesy m\u016f\u017eete vr\u00e1tit hru a\u017e o 15 tah\u016f zp\u011bt (neplat\u00ed u \u00farovn\u00ed s obt\u00ed\u017enost\u00ed Profesion\u00e1l).", "OK"};
				masterHowToPlayDialog = new String[]{"Jak hr\u00e1t", "V \u00farovn\u00edch s obt\u00ed\u017enost\u00ed Mistr se po ka\u017ed\u00e9m tahu, kter\u00fd ud\u011bl\u00e1te provede dal\u0161\u00ed tah automaticky a to ve sm\u011bru, kter\u00fd ukazuje \u0161ipka v prav\u00e9m horn\u00edm rohu displaye. Sm\u011br automatick\u00e9ho posunu se po ka\u017ed\u00e9m tahu zm\u011bn\u00ed a to v\u017edy podle sm\u011bru hodinov\u00fdch ru\u010di\u010dek. V t\u0161chto \u00farovn\u00edch nen\u00ed mo\u017en\u00e9 vracet tahy. D\u00edky t\u011bmto dv\u011bma aspekt\u016fm se hra st\u00e1v\u00e1 n\u00e1ro\u010dn\u011bj?\u00ed a nut\u00ed V\u00e1s v\u00edce p\u0159em\u00fd\u0161let.", "OK"};
				unlockMasterDialog = new String[]{"Bravo!", "Byla dokon\u010dena 50. \u00farove\u0148 a t\u00edm odemknuta obt\u00ed\u017enost Mistr.", "OK"};
				resumeLabel = "Pokra\u010dovat";
				returnLabel = "Zp\u011bt";
				selectMenuLabel = "Vybrat";
		}
		// Runs for every lang value, including those the switch ignores, so this array is never
		// null after any call.
		hiddenAboutItems = new String[]{
			"Hidden about",
			"Game design, whole programming and all graphics by:# Tomas Kral##### Special thanks to:## Petr Dvorak# Karel Svoboda# Eva Novotna# (for their good suggestions, for borrowing me their phones to test this game on them and for so many other things)## My family, especially my brothers# (for testing, borrowing me their phones or bringing me food into my bed when I was programming)## Josef Cerny# (for distribution of this game and for supporting and helping me with programming)## Martin Horak# (for making publicity matters and testing)## All of you, who bought this game, or at least enjoyed it and had fun with it :-)##### If you see this text, please email me at author@boxstudio.example. I'm really looking forward to it, thanks, T.Kral##### Project started: ? 2005/6 ?# Project finished: February 2009# Released on OVI: April 2010",
			"Back"
		};
	}
}
