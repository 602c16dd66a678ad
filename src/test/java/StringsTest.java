/*
 * Builds a two-block string table in memory and loads it into a fresh DB under three locales.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;

/** DB.loadStrings picks the block of the device's locale, or else the last one. */
public class StringsTest {

	/** A table of two blocks, de and en, each with entry 4 only. */
	static DataInputStream table() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeUTF("de");
		// de starts at 20, past the count and two header entries of 4 UTF bytes and an int each;
		// en starts at 41, past de's three ints and its 9-byte UTF string.
		out.writeInt(4 + 2 * (2 + 2 + 4));
		out.writeUTF("en");
		out.writeInt(4 + 2 * (2 + 2 + 4) + 4 + 4 + 4 + 2 + 7);
		for (String back : new String[] { "Zurueck", "Back" }) {
			out.writeInt(1);
			out.writeInt(4);
			out.writeInt(4);
			out.writeUTF(back);
		}
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	static String[] load(String locale) throws IOException {
		// Set before the DB is built, for the locale lookup; noLocale clears it after each test.
		System.setProperty("microedition.locale", locale);
		DB db = new DB();
		db.loadStrings(table());
		return db.strings;
	}

	@After
	public void noLocale() {
		System.clearProperty("microedition.locale");
	}

	@Test
	public void theLocaleOrElseTheLastBlockIsLoaded() throws IOException {
		String[] strings = load("de-DE");
		assertEquals(5, strings.length);
		assertEquals("Zurueck", strings[4]);
		// The table holds only entry 4, so the array ends there and the other slots stay null.
		assertNull(strings[0]);
		assertEquals("Back", load("en-US")[4]);
		assertEquals("Back", load("fr-FR")[4]);
	}
}
