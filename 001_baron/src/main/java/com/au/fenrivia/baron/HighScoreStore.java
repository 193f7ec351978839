package com.au.fenrivia.baron;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// the game's high score store, kept in an RMS record store

public class HighScoreStore {

	final static String STORE_NAME = "highscores";
	static RecordStore recordStore = null;
	final static int MAX_SCORES = 5;	//Number of scores to save/display
	final static int COMPARE_EQUAL = 0, 
	                COMPARE_GREATER = 1, 
	                COMPARE_LESS = -1; //For compareRecords

	// player's highscores
	public HighScoreStore(){
		
		
		try {
			recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			//Add default scores if none in record store (ie first run)
			if(recordStore.getNumRecords() == 0 ) addDefaultScores();
		} catch(Exception e){
			System.out.println("DataStore/Const: " + e);
	    }
	}

	/**
	 * Both branches build the same line, so count does not change the output.
	 */
	public static String getAllScoresText() {     

		String scoresText = new String();  //New text to display
		int count = 1;     

		try {
			//Go through each record and show the score/name
			for (int i = recordStore.getNumRecords(); i >= 1 ; i-- ) {
		        // get high score record
			    HighScoreRecord record = readRecord(i); 
				if (count<10) {
					scoresText += record.score  
					+ "  " 
					+ record.name 
					+ " (" + record.percent + "%)" 
					+ " \n"; 
				} else {
					scoresText += record.score 
					+ "  " 
					+ record.name 
					+ " (" + record.percent + "%)" 
					+ " \n" ;
				}
				
				count++;
			}
		} catch (Exception e) {
			System.out.println("DataStore/allHighScores() Error:" + e);
		}
		return scoresText;
	}

	public static String[] getAllScoresArray() {
		
		// Each line goes into the slot matching its record ID. That leaves slot 0 null and needs
		// IDs no larger than 9.
		String[] scoresArray = new String[10];
		String scoresText = new String();  //New text to display
		
		int count = 1;     
		try {
		    
			//Go through each record and show the score/name
			for (int i = recordStore.getNumRecords(); i >= 1 ; i-- ) {
				HighScoreRecord record = readRecord(i); 
				if (count<10) {
					scoresText += record.score 
					+ "  " 
					+ record.name 
					+ " (" + record.percent + "%)" 
					+ " \n";
					scoresArray[i] = record.score 
					+ "  " 
					+ record.name 
					+ " (" + record.percent + "%)";
				} else {
					scoresText += record.score  
					+ "  " 
					+ record.name 
					+ " (" + record.percent + "%)" 
					+ " \n" ;
				}

				count++;
			} 
		} catch (Exception e) {
			System.out.println("DataStore/allHighScores() Error:" + e);
		}
		return scoresArray;
	}
	
	/**
	 * A tie with the lowest stored score does not qualify, because only COMPARE_GREATER returns
	 * true. A read failure returns false.
	 */
	public boolean canQualify(int score) {
		
		//Create a temporary record to compare with most recent score
		int result = 0;
		HighScoreRecord tempRecord = new HighScoreRecord();
		tempRecord.name = "temp"; 
		tempRecord.score = score;

		try {
			//No scores yet so it can qualify
			if (recordStore.getNumRecords() == 0) {
				return true;
			}

			// record 1 holds the lowest high score
            result = compareScores(tempRecord, readRecord(1));
            if (result == COMPARE_GREATER) {
                return true;
            }

		} catch (Exception e) {}
		return false;
	}
	
	//Store a new score, and truncate if over max number of scores saved
	public static void addScore(String name, int score, int percent) {
		
		//Create a new record for this score
		HighScoreRecord newRecord = new HighScoreRecord();
		int result = 0, numberOfRecords = 0;
		
		try {
			numberOfRecords = recordStore.getNumRecords(); 
			
			//Add the new score
			newRecord.name = name;
			newRecord.score = score;
			newRecord.percent = percent;
			
			// list is full
			if (numberOfRecords >= MAX_SCORES) {
				//Go through the list of highscores
				for (int i = numberOfRecords; i >= 1 ; i--) {
					//Check where to insert new record
					result = compareScores(newRecord, readRecord(i));
					if (result == COMPARE_GREATER) {    
						for (int j = 2 ; j <= i ; j++) {
							//move all existing records down 1
							updateRecord(readRecord(j), j -1);
						}     
						//Insert the new record
						updateRecord(newRecord, i);  
						return;
					}
				}
			// less records than allowed		
			} else if(numberOfRecords != 0){
				for (int i = numberOfRecords; i >= 1 ; i--) {

					
					//Check where to insert new record
					result = compareScores(newRecord, readRecord(i));
					if (result == COMPARE_GREATER) {
						appendRecord(readRecord(numberOfRecords));
						//Move all existing records down 1
						for (int j = numberOfRecords ; j >= i; j--) {
							updateRecord(readRecord(j), j + 1);
						}     
						//Insert the new record
						updateRecord(newRecord, i + 1);
						return;
					}
				}	
			} else {
				// first record
				appendRecord(newRecord);
			}
		}catch(Exception e) { 
			System.out.println("DataStore/addHighScore() Error:" + e);
		} 
	}
	
	private static void appendRecord(HighScoreRecord highScoreRecord) throws Exception { 
	    
		try { 
			ByteArrayOutputStream bcos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bcos); 

			dos.writeUTF(highScoreRecord.name); 
			dos.writeInt(highScoreRecord.score);	
			dos.writeInt(highScoreRecord.percent);
			dos.close(); 

			byte data[] = bcos.toByteArray(); 
			recordStore.addRecord(data, 0, data.length); 

		} catch (RecordStoreException rse) { 

			System.out.println("DataStore/addScoreRecord() Error:" + rse);
		} 
	}
	
	/**
	 * Overwrites an ID that must already exist. It cannot extend the list.
	 */
	private static void updateRecord(HighScoreRecord highScoreRecord, int recordId) {
		try { 

			ByteArrayOutputStream bcos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bcos); 

			dos.writeUTF(highScoreRecord.name); 
			dos.writeInt(highScoreRecord.score);	
			dos.writeInt(highScoreRecord.percent);
			dos.close(); 

			byte data[] = bcos.toByteArray(); 
			recordStore.setRecord(recordId, data, 0, data.length); 

		} catch (Exception e) { 

			System.out.println("DataStore/addHighScore() Error:" + e);
		} 
	}
	
	//Read the rms record and return a HighScore object
	private static HighScoreRecord readRecord(int recordId) {

		HighScoreRecord highScoreRecord = new HighScoreRecord(); 

		try { 
			byte data[] = recordStore.getRecord(recordId); 
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data)); 

			//Get name
			highScoreRecord.name = dis.readUTF();

			//Get score and percentage
			highScoreRecord.score = dis.readInt();	
			highScoreRecord.percent = dis.readInt();	
			
			dis.close();
		} catch (Exception e)  {
			System.out.println("HighScore/getHighScore() Error: " + e);
		}    
		return highScoreRecord; 
	}
	
	//Compare 2 records and return if record1 is less, equal,or greater than record2
	private static int compareScores(HighScoreRecord newRecord, HighScoreRecord currentRecord) {

		int newScore = newRecord.score;

		int currentScore = currentRecord.score;

		if (newScore == currentScore)
			return COMPARE_EQUAL;

		// higher score
		if (newScore > currentScore)
			return COMPARE_GREATER;

		return COMPARE_LESS;
	}
	
	/**
	 * The store is closed before deletion, because an open store cannot be deleted. It is then
	 * reopened and refilled with the defaults.
	 */
	public static void resetScores() {     

		closeStore();
		
		try {
			RecordStore.deleteRecordStore(STORE_NAME);
		} catch (Exception e) {
			System.out.println("Highscore/resetHighScores() Error: " + e);
		}
		
		openStore();
		addDefaultScores();
	}
	
	// add default high scores list
	private static void addDefaultScores() {
		// Added lowest first, so each call goes through the not-full branch and leaves IDs 1 to 5
		// holding 10 up to 50.
		addScore("-----", 10, 0);
		addScore("-----", 20, 0);
		addScore("-----", 30, 0);
		addScore("-----", 40, 0);
		addScore("-----", 50, 0);
	}
	
	public static void openStore() {
		try {
			recordStore = RecordStore.openRecordStore(STORE_NAME, true);
		} catch (Exception e) {
			System.out.println("Highscore/open() Error: " + e);
		}
	}

	public static void closeStore() {

		try {
			recordStore.closeRecordStore();
		}catch (Exception error) {
			System.out.println("Highscore/close() Error: " + error);
		}   
	}
	
}
