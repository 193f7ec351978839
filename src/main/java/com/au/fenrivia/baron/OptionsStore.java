/*
 * Saves and restores a game status code and registration name through the MIDP record store named
 * by storeName. store is static, so the constructor first closes any store an earlier instance
 * left open and then opens it. appendRecord() and saveRecord() encode the state into the static
 * saveData as one code character plus the name and add it as a new record, never replacing old
 * ones. loadRecords() enumerates the records and hands the first one returned to parseRecord(),
 * which sets one flag and the name on the game.
 */
package com.au.fenrivia.baron;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/*
*
* This is the 'back-end' for the Save/Load functions in the game
* 
*/

public class OptionsStore {

    /**
     * Store name opened, and created if missing, by the constructor.
     */
    static final String storeName = "aiDB";
    

    // The record store and its enumeration
    static RecordStore store = null;
    /**
     * Replaced on every loadRecords() call, which reads the next record from it.
     */
    static RecordEnumeration enumeration = null;

    //The number of records in the database
    private int recordCount = 0;


    private int soundEnabled = 0;
    private int musicEnabled = 0;
    private int vibrationEnabled = 0;
    private int difficulty = 0;
    private int highScore = 0;

    // Variables to store data temporarily when saving/loading
    static String saveData = "";
    static String loadedData = "";
    

    // Reference to game.
    private NineteenFortyFive game;

    // constructor for class
    public OptionsStore(NineteenFortyFive game) {
    
        // reference to game
        this.game = game;
        
        // Opens the record store
        try {
            if (store != null)
                store.closeRecordStore();
            
            // Passing true creates the store if it does not exist, so a first run starts with zero
            // records.
            store = RecordStore.openRecordStore(storeName, true );

            // Both branches store the count at open time; later saves do not update recordCount.
            if (store.getNumRecords() == 0) {
                System.out.println("record store empty, populating current options");
                recordCount = store.getNumRecords();
            } else 
                recordCount = store.getNumRecords();
            

        } catch (RecordStoreException e) {
            System.out.println("Options/constructor - Couldn't open record store: " + e.getMessage());
        }

    }

    // Saves a record to the database
    private void saveRecord() {
    	encodeState();
        // Puts data into the record
        try {
            // addRecord appends rather than overwrites, so every save adds another record.
            store.addRecord(saveData.getBytes(), 0, saveData.getBytes().length);
        } catch (RecordStoreNotOpenException e) {
            System.out.println("Error saving record: Record store not open");
        } catch (RecordStoreException e) {
            System.out.println("Error saving record: " + e.getMessage());
        }
    }
    
    public void appendRecord() {
    	// Encodes the same string as saveRecord() before adding it as another record.
    	encodeStateAlt();
        // Puts data into the record
        try {
            store.addRecord(saveData.getBytes(), 0, saveData.getBytes().length);
        } catch (RecordStoreNotOpenException e) {
            System.out.println("Error saving record: Record store not open");
        } catch (RecordStoreException e) {
            System.out.println("Error saving record: " + e.getMessage());
        }
    }

    public void loadRecords() {
    	
       	   try {
    		   
        	 // With no filter and no comparator, the record store chooses the enumeration order,
        	 // so the first record read need not be the newest.
        	 enumeration = store.enumerateRecords(null, null, false);
        	     
     } catch (RecordStoreNotOpenException e) {
         System.out.println("Error loading record: " + e.getMessage());
     }
    	
       	   // load the first record in enumeration
       	   
    	   try {
    		   // and parse decode it, putting state back together
    		   parseRecord (new String(enumeration.nextRecord()));
    	   } catch (Exception e) {
    		   // This catch also covers an empty store, a failed enumeration and an empty record,
    		   // which fails in substring; the game's name is then left unchanged.
    		   System.out.println("Error while getting data from record store: " + e.getMessage());
    	   }
    }


    // Decodes the saved state when the game is loaded back up
    private void parseRecord (String data) {
    	
    	// reading whether or not the registration has been shown
        if (data.startsWith("0"))
        	game.flagB = true;
        
        // reading if the player has just scored
        else if (data.startsWith("1"))
        	game.hasNewRecord = true;
        
        // reading if the full version has been bought
        else if (data.startsWith("2"))
        	game.flagDo = true;
        
        // reading if user has activated program yet
        else if (data.startsWith("3"))
        	game.activatedFlag = true;
        
        // Only the first character is a code and at most one flag is set; the rest becomes
        // registrationName, so "2xyz" sets flagDo and the name "xyz".
        int length = data.length();
        
        System.out.print("Lenght of String: " + length);
        game.registrationName = data.substring(1, data.length());
        System.out.print("Heap Mem: " + game.getRegistrationName());
      
    }

    // Encodes the current state into the save string
    private void encodeState() {
    	
    	// Later checks overwrite earlier ones, so only the last true flag's code is kept:
    	// activated gives "3" even when other flags are also set, and the name follows it.
    	if (game.isFlagB())
    		saveData = "0";
    	
    	if (game.isNewRecord())
    		saveData = "1";
    	
    	if (game.isFlagDo())
    		saveData = "2";
    	
    	if (game.isActivated())
    		saveData = "3";
    	//save the registration name
    	saveData += game.getRegistrationName();
    	
    }
    
    private void encodeStateAlt() {
    	
    	// Same encoding as encodeState(), used by appendRecord().
    	if (game.isFlagB())
    		saveData = "0";
    	
    	if (game.isNewRecord())
    		saveData = "1";
    	
    	if (game.isFlagDo())
    		saveData = "2";
    	
    	if (game.isActivated())
    		saveData = "3";
    	//save the registration name
    	saveData += game.getRegistrationName();
    	
    }

    // Closes the record store
    public void close() {
        try {
            // Record store errors on close are swallowed.
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        }  
    }
    
    
    public int getRecordCount ()
    {
    	// Count taken when the constructor opened the store.
    	return recordCount;
    }



}
