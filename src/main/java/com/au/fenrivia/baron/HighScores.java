/*
 * Keeps up to five high scores in the RMS record store named highscores, sorted so that record 1
 * holds the lowest score and the last record the highest. Each record is a UTF name, an int score
 * and an int percentage, written by writeNewRecord or writeRecord and read back by readRecord.
 * addHighScore inserts a score in place by shifting records. The listing methods read from the
 * last record down, so they give the highest score first, and the store is one static field shared
 * by all instances.
 */
package com.au.fenrivia.baron;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScores {

   // The name of the store for high score records
   final static String STORE_NAME = "highscores";
   // The maximum number of high scores to keep
   final static int MAX_ENTRIES = 5;
   // Default start position in the store
   final static int DEFAULT_POSITION = 0;
   // Position of first high score in store
   final static int NEXT_POSITION = 1;
   final static int NO_POSITION = -1;
   // The current store of high scores
   static RecordStore store = null;
      
   /**
    * Assigns the shared static store and seeds five placeholder scores when it is empty.
    */
   public HighScores() {
      try {
         store = RecordStore.openRecordStore(STORE_NAME, true);
         if (store.getNumRecords() == DEFAULT_POSITION) {
            addDefaultScores();
         }   
      } 
      catch (Exception e) {
         System.out.println("DataStore/Const: " + e);
      }     
   }
   
   /**
    * Builds one "score  name (percent%)" line per record, from the last record down to record 1,
    * so the highest score comes first.
    */
   public static String allHighScores() {
      String ret = new String();
      int count = 1;
      KeyEntry entry = null;
      int nextPosition = -1;
      try {
         nextPosition = store.getNumRecords();
         while(nextPosition >= NEXT_POSITION) {
            entry = readRecord(nextPosition);
            if (count < 10) {
               ret +=  entry.score 
                  + "  "
                  + entry.name
                  + " ("
                  + entry.percent
                  + "%) \n";
            } else {
               ret +=  entry.score 
                  + "  "
                  + entry.name
                  + " ("
                  + entry.percent
                  + "%) \n";
            }
            count++;
            nextPosition--;
         }
      }
      catch (Exception e) {
         System.out.println("DataStore/allHighScores() Error:" + e);
      }
      return ret;
   }
   
   /**
    * Each entry goes at the index equal to its record id. With five records, names[1] is the
    * lowest and names[5] the highest, while names[0] and 6 to 9 stay null.
    */
   public static String[] allHighScoreNames() {
      String[] names = new String[10];
      int count = 1;
      KeyEntry entry = null;
      int nextPosition = -1;
      try {
         nextPosition = store.getNumRecords();
         while(nextPosition >= NEXT_POSITION) {
            entry = readRecord(nextPosition);
            if (count < 10) {
                names[nextPosition] =  entry.score 
                   + "  "
                   + entry.name
                   + " ("
                   + entry.percent
                   + "%)";				  
            }
            count++;
            nextPosition--;
         }
      }
      catch (Exception e) {
         System.out.println("DataStore/allHighScores() Error:" + e);
      }
      return names;
   }   
   
   /**
    * Record 1 holds the lowest score, so a score needs to be strictly greater than it. An empty
    * store always has room, and any store error gives false.
    */
   public boolean hasRoomFor(int score) {
      boolean result;
      KeyEntry scoreToTest = new KeyEntry();
      scoreToTest.name = "temp";
      scoreToTest.score = score;
      scoreToTest.percent = DEFAULT_POSITION;
      try {
         if (store.getNumRecords() == DEFAULT_POSITION) {
            result = true;
         } else {
            //return true if the new score is > the lowest score.
            if (compareScores(scoreToTest, readRecord(NEXT_POSITION)) 
               != 1) {
               result = false;
            } else {
               result = true;
            }
         }
      }
      catch (Exception e) {
         result = false;
      }
      return result;
   }
   
   /**
    * Walks from the highest record down and places the entry above the first record it strictly
    * beats; ties therefore go below equal scores. A score that beats none is dropped, even when
    * fewer than five are stored.
    */
   public static void addHighScore(String name, int score, int percent) {
      int nextPosition = DEFAULT_POSITION;
      int keyPosition = NEXT_POSITION;
	   KeyEntry newEntry = new KeyEntry();
      try {
         nextPosition = store.getNumRecords();
		 newEntry.name = name;
		 newEntry.score = score;
		 newEntry.percent = percent;
         // With the store full (10,20,30,40,50), inserting 35 first beats record 3. Records 2 and
         // 3 move down to 1 and 2 and 35 is written at 3, giving 20,30,35,40,50, so the lowest
         // score is lost.
         if (nextPosition >= MAX_ENTRIES) {
             // We need to replace existing stores
             keyPosition = nextPosition;
             // loop through the records, shuffling as we go
             while(nextPosition >= NEXT_POSITION) {                
                if(compareScores(newEntry, readRecord(nextPosition)) == 1) {
                   // shift the lower records down
                   for(int i = 2; i <= nextPosition; i++) {
                      writeRecord(readRecord(i), i - 1);
                   }
                   // write the new record
				   writeRecord(newEntry, nextPosition);
                   return;
                }
                nextPosition--;
             }
             return;
         } 
         else {
            // There is room for this store, but we should be sorted
            // Add an extra record to make room
            if (nextPosition != DEFAULT_POSITION) {
               keyPosition = nextPosition;
               while(nextPosition >= NEXT_POSITION) {                
                  if(compareScores(newEntry, readRecord(nextPosition)) == 1) {
                     writeNewRecord(readRecord(keyPosition));
                     for(int i = keyPosition; i >= nextPosition; i--){
                        writeRecord(readRecord(i), i + 1);
                     }
					 writeRecord(newEntry, nextPosition + 1);
                     return;
                  }
                  nextPosition--;
                }
                return;
            } else {
               // The first record of an empty store needs no comparison.
               writeNewRecord(newEntry);
            }   
         }
      } 
      catch (Exception e) {
         System.out.println("DataStore/addHighScore() Error:" + e);
      }
   }
   
   /**
    * addRecord appends, so the new record gets the next id after the current last one.
    */
   private static void writeNewRecord(KeyEntry entry) throws Exception {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dataout = new DataOutputStream(baos);
         dataout.writeUTF(entry.name);
         dataout.writeInt(entry.score);
         dataout.writeInt(entry.percent);
         dataout.close();
         byte[] rec = baos.toByteArray();
         store.addRecord(rec, DEFAULT_POSITION, rec.length);
      } 
      catch (RecordStoreException rse) {
         System.out.println("DataStore/addScoreRecord() Error:" + rse);
      }
   }
   
   /**
    * Overwrites the record with id pos in the same layout as writeNewRecord. pos must already
    * exist, since setRecord does not create records.
    */
   private static void writeRecord(KeyEntry entry, int pos) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dataout = new DataOutputStream(baos);
         dataout.writeUTF(entry.name);
         dataout.writeInt(entry.score);
         dataout.writeInt(entry.percent);
         dataout.close();
         byte[] rec = baos.toByteArray();
         store.setRecord(pos, rec, DEFAULT_POSITION, rec.length);      
      }
      catch (Exception e) {
         System.out.println("DataStore/addHighScore() Error:" + e);
      }
   }
   
   /**
    * On failure the error is printed and the entry is returned as far as it was read: a null label
    * and zero numbers if nothing was read.
    */
   private static KeyEntry readRecord(int position) {
      KeyEntry result = new KeyEntry();
      try {
         byte[] rec = store.getRecord(position);
         DataInputStream datain = 
            new DataInputStream(new ByteArrayInputStream(rec));
         result.name = datain.readUTF();
         result.score = datain.readInt();
         result.percent = datain.readInt();
         datain.close();
      } 
      catch (Exception e) {
         System.out.println("HighScore/getHighScore() Error: " + e);
	  }
      return result;
   }
   
   /**
    * Only the score count is compared; the percentage never affects ordering.
    */
   private static int compareScores(KeyEntry myEntry, KeyEntry otherEntry) {
      int result = 0;
      if(myEntry.score == otherEntry.score) {
         result = 0;
      } else if(myEntry.score > otherEntry.score) {
         result = 1;
      } else {
         result = -1;
      }
      return result;
   }
   
   /**
    * The store is closed before deleteRecordStore, since RMS refuses to delete an open store. It
    * is then reopened, created empty, and reseeded.
    */
   public static void resetHighScores() {
      closeStore(); 
	   try {
	      RecordStore.deleteRecordStore(STORE_NAME);
	   } catch (Exception e) {
	     System.out.println("Highscore/resetHighScores() Error: " + e);
	   }  
      openStore();
      addDefaultScores();
   }
   
   /**
    * Adding in ascending order means each score beats the current top, so the placeholders end as
    * 10 at record 1 up to 50 at record 5.
    */
   private static void addDefaultScores() {
      addHighScore("-----", 10, DEFAULT_POSITION);
      addHighScore("-----", 20, DEFAULT_POSITION); 
      addHighScore("-----", 30, DEFAULT_POSITION); 
      addHighScore("-----", 40, DEFAULT_POSITION); 
      addHighScore("-----", 50, DEFAULT_POSITION);  
   }
   
   public static void openStore() {
       try {
         store = RecordStore.openRecordStore(STORE_NAME, true);
       } 
       catch(Exception e) {
          System.out.println("Highscore/open() Error: " + e);
       }
   }
   public static void closeStore() {
      try {
         store.closeRecordStore();
      } 
      catch(Exception e) {
         System.out.println("Highscore/close() Error: " + e);
      }   
   }
}
