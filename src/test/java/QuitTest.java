/*
 * Checks that Quit writes the sound flag and best score to the record store and that a restart in
 * the same host reads them back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	static byte[] record() throws Exception {
		// With false the store must already exist; it is closed even when reading fails.
		RecordStore rs = MIDletBridge.getRecordStoreManager().openRecordStore("hs", false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	@Test
	public void quitSavesSoundAndScoreAndTheNextStartReadsThem() throws Exception {
		DB db = Phone.start();
		// A first start with no store creates it, with a zeroed record
		assertArrayEquals(new byte[] { 0, 0, 0 }, record());
		Phone.toMainMenu(db);

		db.bestScore = 500;
		Phone.choose(2);
		((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(0, false);
		Phone.back();
		Phone.choose(5);
		// Sound off as 0, then 500 = 0x01F4 with its low byte first.
		assertArrayEquals(new byte[] { 0, (byte) 0xF4, 0x01 }, record());
		assertNotSame(db, MIDletBridge.getCurrentMIDlet());

		// Set against the saved value, so the restart is seen to load it.
		GameCanvas.flags[0] = true;
		db = Phone.startAgain();
		assertEquals(500, db.bestScore);
		assertFalse(GameCanvas.flags[0]);
		assertArrayEquals(new byte[] { 0, (byte) 0xF4, 0x01 }, record());
	}
}
