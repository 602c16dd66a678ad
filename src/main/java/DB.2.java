/*
 * Runs the game as a MIDlet and drives its menu screens around a GameCanvas. Each show method
 * builds a new List or Form, registers this object as its listener and sets state (1 main menu, 3
 * options, 4 text screens, 5 pause menu), so commandAction switches on state to interpret the
 * event. The three feature flags and the best score persist as one five-byte record. startApp
 * reads it before the canvas starts, and the main menu's Quit writes it before the MIDlet ends.
 * mainMenu decides which menu the option and text screens return to.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class DB extends MIDlet implements CommandListener 
{
/**
 * Set by the constructor so the static quit can reach the running MIDlet; quit clears it.
 */
private static DB instance;  
private GameCanvas canvas=null;
private Command backCommand;
/**
 * Which screen is current; commandAction acts on 1, 3, 4 and 5 and ignores any other value.
 */
byte state; 
List list=null;
Form form=null;
int selected;
boolean mainMenu=true;
/**
 * showHighscore adds the record notice while this is true and then clears it, so the notice
 * appears once.
 */
boolean newRecord=false;
int bestScore=0;

    public DB()
	{
	instance=this;
	backCommand = new Command("Back", Command.BACK, 1);
	}
    public void startApp() 
	{
	canvas=new GameCanvas();
	canvas.game=this;
    // Loading before the canvas starts means GameCanvas.features and bestScore already hold saved
    // values when it runs.
    accessRecords(true);
	Display.getDisplay(this).setCurrent(canvas);
	canvas.start2();
	System.gc();
    }
	
    public void pauseApp()	
	{
	}
			
    public void destroyApp(boolean unconditional) 	
	{
	canvas=null;
	}


	
	/**
	 * The IMPLICIT menus deliver selections through the list's select command, so c is only
	 * compared on the options screen, whose MULTIPLE list has backCommand as its only command.
	 */
	public void commandAction(Command c, Displayable s)	
	{
	
		switch (state) 
		{
		case 1: 
				// Indices follow the append order in showMainMenu: Start, Highscore, Options,
				// Help, About, Quit.
				selected=list.getSelectedIndex();
				switch(selected)
					{
					case 0: list=null;
					state=10;
					GameCanvas.hud.load("t");
					canvas.restartRequested=true;
					canvas.needsReset=false;
					GameCanvas.levelDone=false;
					Display.getDisplay(this).setCurrent(canvas);
					canvas.start2();
					System.gc();
					break;	
					case 1: list=null;
					showHighscore();
					break;	
					case 2: list=null;
					showOptions();
					break;	
					case 3: list=null;
					showHelp();
					break;	
					case 4: list=null;
					showAbout();
					break;	
					// Options and score are saved first, because quit ends the MIDlet at once.
					case 5: accessRecords(false);
					list=null;
					Display.getDisplay(this).setCurrent(null);
					quit();
					break;								
					}
				break;	
		case 3:
				if(c==backCommand)
					{
					// Check states land in GameCanvas.features in list order (Sound, Vibration,
					// Light); Light is applied immediately through DeviceControl as level 100 or
					// 0.
					list.getSelectedFlags(GameCanvas.features);
					if(GameCanvas.features[2])DeviceControl.setLights(0,100);
					else DeviceControl.setLights(0, 0);
					list=null;
					if(mainMenu)showMainMenu();
					else showPauseMenu();
					}
				break;
		case 4:					
				form=null;
				if(mainMenu)showMainMenu();
				else showPauseMenu();
				break;		
		// Indices follow showPauseMenu: Resume, Options, Help, Quit; Quit here returns to the main
		// menu without writing records.
		case 5: selected=list.getSelectedIndex();
				switch(selected)
					{
					case 0: list=null;
					canvas.keyHeld=false;
					Display.getDisplay(this).setCurrent(canvas);
					canvas.start2();
					System.gc();
					break;	
					case 1: list=null;
					showOptions();
					break;	
					case 2: list=null;
					showHelp();
					break;	
					case 3: canvas.needsReset=false;
					list=null;
					showMainMenu();
					break;					
					}
				break;					
		}
	
	}
	
	public  void showMainMenu()
		{
		mainMenu=true;
		System.gc();
		list=new List("Delta Bomber",List.IMPLICIT);
		list.append("Start",null);
		list.append("Highscore", null);
		list.append("Options",  null);
		list.append("Help",  null);
		list.append("About",    null);
		list.append("Quit",   null);
		list.setCommandListener(this);
		state=1;
		Display.getDisplay(this).setCurrent(list);
		}
		
	public  void showPauseMenu()
		{
		mainMenu=false;
		System.gc();
		list=new List("Delta Bomber",List.IMPLICIT);
		list.append("Resume",null);
		list.append("Options",  null);
		list.append("Help",  null);
		list.append("Quit",   null);
		list.setCommandListener(this);
		state=5;
		Display.getDisplay(this).setCurrent(list);
		}
		
	
	public  void showOptions()
		{
		System.gc();
		list=new List("Game options",List.MULTIPLE);
		list.append("Sound",null);
		list.append("Vibration", null);
		list.append("Light", null);
		list.setSelectedFlags(GameCanvas.features);
		list.addCommand(backCommand);
		list.setCommandListener(this);
		state=3;
		Display.getDisplay(this).setCurrent(list);
		}
	public  void showHelp()
		{
		System.gc();
		form=new Form("Game help");
		form.append("5-machinegun fire\n0-launch rocket\n4,6-left,right\n2,8-up,down\n1,3,7,9-steer diagonally");
		form.addCommand(backCommand);
		form.setCommandListener(this);
		state=4;
		Display.getDisplay(this).setCurrent(form);
		}
	public  void showAbout()
		{
		System.gc();
		form=new Form("About");
		form.append("Copyright 2003 by\nSample Studio\n\nVersion 1.0.0\n\n                          " );
		form.addCommand(backCommand);
		form.setCommandListener(this);
		state=4;
		Display.getDisplay(this).setCurrent(form);
		}	
	public  void showHighscore()
		{
		System.gc();
		form=new Form("Highscore");
		form.append("\n\nBest result: "+ bestScore +"\n");
		if(newRecord)
			{
			form.append("It's a record!!! ");
			}
		newRecord=false;
		form.addCommand(backCommand);
		form.setCommandListener(this);
		state=4;
		Display.getDisplay(this).setCurrent(form);
		}	
	public  static void quit() 
		{
		instance.destroyApp(true);  
		instance.notifyDestroyed(); 
		instance = null; 
		}
	/**
	 * With b true the stored record overwrites the flags and bestScore; with b false they are
	 * written back. Record 1 is updated when it is the only record, otherwise one is added. Any
	 * exception is swallowed, leaving the in-memory values as they were.
	 */
	private void accessRecords(boolean b)
		{
		RecordStore rs;
		try 
			{
			rs=RecordStore.openRecordStore("DB",true);
			if(b)
				{
				if(rs.getNumRecords()!=0)
					{	
					byte[] s;
					s=new byte[5];
					rs.getRecord(1,s,0);
					GameCanvas.features[0]=(s[0]==1);
					GameCanvas.features[1]=(s[1]==1);
					GameCanvas.features[2]=(s[2]==1);
					// Bytes are low then high, so a score of 300 is stored as 44 and 1 and read
					// back as 44 | 1<<8.
					bestScore=((int)s[3] & 255)|(((int)s[4])<<8);
					}
				}
				
				else
				{
				byte[] s;
				s=new byte[5];
				s[0]=(byte) ((GameCanvas.features[0])?1:0);
				s[1]=(byte) ((GameCanvas.features[1])?1:0);
				s[2]=(byte) ((GameCanvas.features[2])?1:0);
				s[3]=(byte) (bestScore&255);
				s[4]=(byte) (bestScore>>8);
				if(rs.getNumRecords()==1)rs.setRecord(1,s,0,5);
				else rs.addRecord(s,0,5);
				}
			rs.closeRecordStore();
			}
		catch (Exception ex){}
		}
}
