/*
 * Runs the game as a MIDlet: it loads the localized string table, creates the Game canvas,
 * restores saved progress, then switches between that canvas and the menu and text screens built
 * here. Each show method sets screen before making its screen current, and commandAction reads
 * screen to decide what a command means. onMainMenu tells a back action which menu to rebuild.
 * Progress is saved only when Quit is chosen from the main menu.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class DB extends MIDlet implements CommandListener {
	
	/**
	 * Set by the constructor so that the static exitApp can reach the running MIDlet.
	 */
	private static DB instance;
	private GameCanvas canvas = null;
	private Command backCommand;
	
	/**
	 * Screen code read by commandAction: 1 main menu, 3 options, 4 text form, 5 in-game menu;
	 * 10, set when a new game starts, matches no case.
	 */
	byte screen;
	List menu = null;
	Form form = null;
	int selectedIndex;
	boolean onMainMenu = true;
	boolean newRecord = false;
	int bestScore = 0;
	/**
	 * Starts empty; loadStrings grows it to the highest index in the chosen language block, and
	 * the menus read entries 4 through 19.
	 */
	String[] strings = new String[0];

	public DB() {
		instance = this;
	}
	
	/**
	 * Strings must load first, since the back command takes its label from strings[4].
	 */
	public void startApp() {
		// Load strings for this locale
		loadStrings(new DataInputStream(this.getClass().getResourceAsStream("sr.ini")));
		
		// Create back command
		backCommand = new Command(strings[4], Command.BACK, 1);
		canvas = new GameCanvas();
		canvas.midlet = this;
		
		// Load stored game progress
		saveOrLoadRecords(true);
		
		// Show the game canvas
		Display.getDisplay(this).setCurrent(canvas);
		
		// Start Thread
		canvas.startThread();
		
		// Run GC 
		System.gc();
	}
	
	public void commandAction(Command c, Displayable d) {
		// Menu indexes follow the append order in showMainMenu and showGameMenu, so reordering
		// either list means changing these cases.
		switch(screen) {
		case 1:
			// Main Menu
			selectedIndex = menu.getSelectedIndex();
			switch(selectedIndex) {
						
			// New Game
			case 0:
				menu = null;
				screen = 10;
				GameCanvas.scene.loadBackground("t");
				canvas.restartPending = true;
				canvas.inGame = false;
				GameCanvas.messageMode = false;
				
				// Show the game canvas
				Display.getDisplay(this).setCurrent(canvas);
				
				// Start Thread
				canvas.startThread();
				
				// Run GC 
				System.gc();
				break;
				
			// High Score
			case 1:
				menu = null;
				showScore();
				break;
				
			// Options
			case 2:
				menu = null;
				showOptions();
				break;
				
			// Get Help
			case 3:
				menu = null;
				showHelp();
				break;
				
			// About
			case 4:
				menu = null;
				showAbout();
				break;
				
			// Quit
			case 5:
				saveOrLoadRecords(false);
				menu = null;
				Display.getDisplay(this).setCurrent(null);
				exitApp();
				break;
			}
			break;
			
		// The list's flags are copied back into GameCanvas.flags only on Back, so GameCanvas.flags
		// needs at least one entry per list item.
		case 3:
			// Options screen
			if (c == backCommand) {
				// Back
				menu.getSelectedFlags(GameCanvas.flags);
				menu = null;
				if (onMainMenu)
					showMainMenu();
				else
					showGameMenu();
			}
			break;
			
		case 4:
			// Detail screen
			form = null;
			if (onMainMenu)
				showMainMenu();
			else
				showGameMenu();
			break;
			
		case 5:
			// In-game menu
			selectedIndex = menu.getSelectedIndex();
			switch(selectedIndex) {
			
			// Resume game
			case 0:
				menu = null;
				GameCanvas.keyHeld = false;
				// Show the game canvas
				Display.getDisplay(this).setCurrent(canvas);
				
				// Start Thread
				canvas.startThread();
				
				// Run GC 
				System.gc();
				break;
			
			// Options
			case 1:
				menu = null;
				showOptions();
				break;
				
			// Get Help
			case 2:
				menu = null;
				showHelp();
				break;
			
			// Quit
			case 3:
				// Leaves the game for the main menu without saving anything.
				canvas.inGame = false;
				menu = null;
				showMainMenu();
				break;
			}
			break;
		}
	}
	
	public void showMainMenu() {
		onMainMenu = true;
		System.gc();
		menu = new List(strings[5], List.IMPLICIT);
		menu.append(strings[6], null);
		menu.append(strings[7], null);
		menu.append(strings[8], null);
		menu.append(strings[9], null);
		menu.append(strings[10], null);
		menu.append(strings[11], null);
		menu.setCommandListener(this);
		screen = 1;
		Display.getDisplay(this).setCurrent(menu);
	}
	
	public void showGameMenu() {
		onMainMenu = false;
		System.gc();
		menu = new List(strings[5], List.IMPLICIT);
		menu.append(strings[12], null);
		menu.append(strings[8], null);
		menu.append(strings[9], null);
		menu.append(strings[11], null);
		menu.setCommandListener(this);
		screen = 5;
		Display.getDisplay(this).setCurrent(menu);
	}
	
	public void showOptions() {
		System.gc();
		menu = new List(strings[18], List.MULTIPLE);
		menu.append(strings[19], null);
		menu.setSelectedFlags(GameCanvas.flags);
		menu.addCommand(backCommand);
		menu.setCommandListener(this);
		screen = 3;
		Display.getDisplay(this).setCurrent(menu);
	}

	public void showHelp() {
		System.gc();
		form = new Form(strings[13]);
		form.append(strings[14]);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		screen = 4;
		Display.getDisplay(this).setCurrent(form);
	}
	
	public void showAbout() {
		System.gc();
		form = new Form(strings[10]);
		form.append(strings[15]);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		screen = 4;
		Display.getDisplay(this).setCurrent(form);
	}
	
	public void showScore() {
		System.gc();
		form = new Form(strings[7]);
		form.append(strings[16] + bestScore + "\n");
		if (newRecord)
			form.append(strings[17]);
		// The notice shows at most once, since the flag is cleared every time the score is shown.
		newRecord = false;
		form.addCommand(backCommand);
		form.setCommandListener(this);
		screen = 4;
		Display.getDisplay(this).setCurrent(form);
	}

	public void pauseApp() {
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		canvas = null;
	}
	
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	/**
	 * Keeps one three-byte record, id 1, in store hs: the sound flag (1 for true), then the
	 * score's low and high bytes. Example: 1, 0xF4, 0x01 loads as true and 500.
	 */
	private void saveOrLoadRecords(boolean load) {
		byte[] temp;
		temp = new byte[3];
		RecordStore rs = null;
		
		if (load) {
			try {
				// Load
				rs = RecordStore.openRecordStore("hs", false);
				
				temp = rs.getRecord(1);
				GameCanvas.flags[0] = temp[0] == 1;
				// The high byte keeps its sign, so the score reads back as a signed 16-bit value:
				// 0x18, 0xFC gives -1000.
				bestScore = (temp[1] & 0xFF) | (temp[2] << 8); // prevent un-needed sign extension				
				
			} catch(Exception e) {
				// Create new record store
				try {
					// Reached when no store exists yet; the new store's zeroed record gets id 1,
					// and the flag and score keep their current values.
					rs = RecordStore.openRecordStore("hs", true);
					temp[0] = 0;
					temp[1] = 0;
					temp[2] = 0;
					rs.addRecord(temp, 0, temp.length);
						
				} catch (Exception e2) {}
			}
		} else {
			// Save records
			temp[0] = (byte)(GameCanvas.flags[0] ? 1 : 0);
			// Store score as 16-bit signed
			temp[1] = (byte)(bestScore & 0xFF);
			// Scores outside -32768 to 32767 lose their upper bits here.
			temp[2] = (byte)(bestScore >> 8);
			
			try {
				rs = RecordStore.openRecordStore("hs", true);
				rs.setRecord(1, temp, 0, temp.length);
			} catch (Exception e2) {}
		}
		
		try {
			rs.closeRecordStore();
		} catch (Exception e) {}
		
		rs = null;
		temp = null;
		System.gc();
	}
	
	/**
	 * Layout: an int entry count, each entry a UTF locale code and an int absolute byte offset of
	 * its block; a block holds an int string count, an int highest index, then pairs of int index
	 * and UTF text.
	 */
	public void loadStrings(DataInputStream istrm) {
		try {
			int i, io, ctl;

			// Get locale
			String locale = System.getProperty("microedition.locale");
			if (locale == null)
				locale = "";
	
			// Search for matching locale code
			io = istrm.readInt();
			i = 0;
			ctl = 4;
			String lang;
			int blockOffset;
			// Stops at the first code that prefixes the device locale, such as en for en-US, or
			// else at the last entry, which then serves as the default.
			do {
				lang = istrm.readUTF(); // Read locale code
				blockOffset = istrm.readInt(); // Read offset of the language block
				// Bytes consumed so far: 4 for the leading count, then 4 for each offset plus 2
				// and the code length for each UTF string, which is exact only for single-byte
				// characters.
				ctl += 4 + lang.length() + 2;
			} while (++i < io && !locale.startsWith(lang));
			
			// Skip to the block of the last language read
			istrm.skip(blockOffset - ctl);

			// Read string count
			io = istrm.readInt();
			
			// Read highest string index
			int highestIndex = istrm.readInt();
			
			// Resize string table
			if (highestIndex > strings.length - 1) {
				String[] tmp = strings;
				strings = new String[highestIndex+1];
				System.arraycopy(tmp, 0, strings, 0, tmp.length);
			}
			
			for(i = 0; i < io; i++) {
				ctl = istrm.readInt();
				strings[ctl] = istrm.readUTF();
			}
			istrm.close();
		} catch (Exception e) {}
	}
	
}
