/*
 * Persists the difficulty, the effects switch and ActivationScreen's activation state as one
 * string record in the MIDP record store optionsDB. The store and the encoded string are static,
 * so the constructor must run before save() or load(). encodeOptions() builds the string from the
 * live fields, and applyOptions() splits it back into them. A fresh store is seeded with the
 * current values, and later saves overwrite that record in place.
 */
package com.au.fenrivia.baron;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameSettings {
	static final String storeName = "optionsDB";
	static RecordStore store = null;
	static RecordEnumeration records = null;

	static String encodedOptions;
	
	// Options
	public static boolean enabledFlag = false;
	public static boolean normalDifficulty = true;

	
	public GameSettings() {		
		// Open recordstore
		try {
			if (store != null)
				store.closeRecordStore();
			
			store = RecordStore.openRecordStore(storeName, true);
			// Only an empty store gets a record, so the current values become record ID 1, which
			// save() later overwrites.
			if (store.getNumRecords() == 0) {
				System.out.println("record store empty, populating current options");
				saveNewRecord();
			}
		}
		catch (RecordStoreException e) {
			System.out.println("Options/constructor - Couldn't open record store: " + e.getMessage());
		}
	}
	
	private void saveNewRecord() {
		encodeOptions();
			
		try {
			store.addRecord(encodedOptions.getBytes(), 0, encodedOptions.getBytes().length);
		}
		catch (RecordStoreNotOpenException e) {
			System.out.println("Error saving record: Record store not open");
		}
		catch (RecordStoreException e) {
			System.out.println("Error saving record: "+ e.getMessage());
		}
	}
	
	public static void save() {
		encodeOptions();
		try {
			// Writes over record ID 1, the ID a new store gives its first added record; any other
			// records are left as they are.
			store.setRecord(1, encodedOptions.getBytes(), 0, encodedOptions.getBytes().length);
		}
		catch (Exception e) {
			System.out.println("Error saving record: "+ e.getMessage());
		}
	}
	
	// Reads the stored record at start, as load() does
	public void loadSettings() {
		load();
	}
	
	// Keeps the trial just used and the activation code for the next start
	public void applySettings() {
		save();
	}
	
	public static void load() {
		try {
			records = store.enumerateRecords(null, null, false);
		}
		catch (RecordStoreNotOpenException e) {
			System.out.println("Error loading record: "+ e.getMessage());
		}
		try {
			// Only the first record the enumeration returns is decoded. A parse error, a short
			// record or a null enumeration is only printed, and fields set before the failure keep
			// their new values.
			applyOptions(new String(records.nextRecord()));
		}
		catch (Exception e) {
			System.out.println("Error while getting data from record store: " + e.getMessage());
		}
		
	}
	
	private static void applyOptions(String op) {
		// The first two digits hold difficulty, then effects; "01" parses as 1, giving hard with
		// effects. Any other number leaves both fields unchanged.
		switch (Integer.parseInt(op.substring(0, 2))) {
			case 0: normalDifficulty = false; GameManager.showEffects = false; break;
			case 1: normalDifficulty = false; GameManager.showEffects = true; break;
			case 10: normalDifficulty = true; GameManager.showEffects = false; break;
			case 11: normalDifficulty = true; GameManager.showEffects = true; break;
		}
		
		int len = op.length();
		System.out.print("Lenght of String: " + len);
		// activated and trialsLeft each take one character, which matches encodeOptions() only
		// while both are single digits; the rest of the string is the activation code.
		ActivationScreen.activated = Integer.parseInt(op.substring(2, 3));
		ActivationScreen.trialsLeft = Integer.parseInt(op.substring(3, 4));
		ActivationScreen.activationCode = op.substring(4, op.length());
	}
	
	private static void encodeOptions() {
		// Difficulty
		if (normalDifficulty) {
			if (GameManager.showEffects)
				encodedOptions = "11";
			else
				encodedOptions = "10";
		}
		else { // hard
			if (GameManager.showEffects)
				encodedOptions = "01";
			else
				encodedOptions = "00";
		}
		encodedOptions += ActivationScreen.activated;
		encodedOptions += ActivationScreen.trialsLeft;
		encodedOptions += ActivationScreen.activationCode;
	}
}
