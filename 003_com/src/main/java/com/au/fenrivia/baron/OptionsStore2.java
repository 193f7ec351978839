package com.au.fenrivia.baron;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class OptionsStore2 {
	static final String storeName = "optionsDB";
	static RecordStore store = null;
	static RecordEnumeration records = null;

	static String encodedOptions;
	
	// Options
	public static boolean enabledFlag = false;
	public static boolean soundOn = true;

	
	public OptionsStore2() {		
		// Open recordstore
		try {
			if (store != null)
				store.closeRecordStore();
			
			store = RecordStore.openRecordStore(storeName, true);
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
	
	public static void saveRecord() {
		encodeOptions();
		try {
			store.setRecord(1, encodedOptions.getBytes(), 0, encodedOptions.getBytes().length);
		}
		catch (Exception e) {
			System.out.println("Error saving record: "+ e.getMessage());
		}
	}
	
	public static void loadOptions() {
		try {
			records = store.enumerateRecords(null, null, false);
		}
		catch (RecordStoreNotOpenException e) {
			System.out.println("Error loading record: "+ e.getMessage());
		}
		try {
			applyOptions(new String(records.nextRecord()));
		}
		catch (Exception e) {
			System.out.println("Error while getting data from record store: " + e.getMessage());
		}
		
	}
	
	private static void applyOptions(String op) {
		switch (Integer.parseInt(op.substring(0, 2))) {
			case 0: soundOn = false; GameCanvas.optionFlag = false; break;
			case 1: soundOn = false; GameCanvas.optionFlag = true; break;
			case 10: soundOn = true; GameCanvas.optionFlag = false; break;
			case 11: soundOn = true; GameCanvas.optionFlag = true; break;
		}
		
		int len = op.length();
		System.out.print("Lenght of String: " + len);
		ActivationScreen.activationState = Integer.parseInt(op.substring(2, 3));
		ActivationScreen.trialsLeft = Integer.parseInt(op.substring(3, 4));
		ActivationScreen.code = op.substring(4, op.length());
	}
	
	private static void encodeOptions() {
		// Sound
		if (soundOn) {
			if (GameCanvas.optionFlag)
				encodedOptions = "11";
			else
				encodedOptions = "10";
		}
		else { // sound off
			if (GameCanvas.optionFlag)
				encodedOptions = "01";
			else
				encodedOptions = "00";
		}
		encodedOptions += ActivationScreen.activationState;
		encodedOptions += ActivationScreen.trialsLeft;
		encodedOptions += ActivationScreen.code;
	}
}
