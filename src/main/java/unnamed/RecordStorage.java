/*
 * Stores the game's persistent data in MIDP record stores: settings, a game session (status byte,
 * session state, quiz state, board state), a playlist, a folder list and high scores. Each public
 * method opens a named store, does its work and closes the store in a finally block. Private
 * helpers turn a Savable into bytes through a DataOutputStream and then set or add a record, or
 * read a record back through a DataInputStream. Record ids are fixed by the order in which the
 * load or init methods append records to a new store. Save methods open with create set to false,
 * so they only work after that setup has run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

// Result codes: 1 = success, 3 = record store error, 4 = record store full.
public final class RecordStorage {
   /**
    * Created lazily on first request. The class has no instance fields, so this shared object
    * carries no state.
    */
   private static RecordStorage singletonInstance;

   public static RecordStorage getInstance() {
      if(singletonInstance == null) {
         singletonInstance = new RecordStorage();
      }
      return singletonInstance;
   }

   /**
    * Overwrites an existing record with the serialized savable and returns 1, 3 or 4. setRecord
    * fails if recordId was never added, so the record must already exist.
    */
   private static byte writeRecord(Savable savable, RecordStore store, int recordId) {
      byte resultCode = 1;
      ByteArrayOutputStream byteArrayOutputStream = null;
      DataOutputStream dataOutputStream = null;
      byte[] data;
      try {
         byteArrayOutputStream = new ByteArrayOutputStream();
         dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         // The Savable decides the byte layout. The matching readFrom must consume the same layout
         // when readRecord restores it.
         savable.writeTo(dataOutputStream);
         data = byteArrayOutputStream.toByteArray();
         // The whole buffer replaces the old record contents, so a shorter payload also shrinks
         // the record.
         store.setRecord(recordId, data, 0, data.length);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         // Closing a byte-array stream has no effect on its data. Any exception here, including
         // one from a stream that is still null, is swallowed so the result code stands.
         try {
            byteArrayOutputStream.close();
         } catch(Exception e) {}
         try {
            dataOutputStream.close();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   // Returns the new record id on success, otherwise -2 when the store is full and -1 on any
   // other store error (3 and 4 would be taken for record ids).
   private static int appendRecord(Savable savable, RecordStore store) {
      int resultCode = 0;
      ByteArrayOutputStream byteArrayOutputStream = null;
      DataOutputStream dataOutputStream = null;
      byte[] data;
      try {
         byteArrayOutputStream = new ByteArrayOutputStream();
         dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         savable.writeTo(dataOutputStream);
         data = byteArrayOutputStream.toByteArray();
         // addRecord hands back the id it assigned. In a fresh store this is 1, then 2, and so on.
         resultCode = store.addRecord(data, 0, data.length);
      } catch(RecordStoreFullException e) {
         resultCode = -2;
      } catch(RecordStoreException e) {
         resultCode = -1;
      } finally {
         try {
            byteArrayOutputStream.close();
         } catch(Exception e) {}
         try {
            dataOutputStream.close();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Fills savable from record recordId. Returns 1, or 3 on any store error, including a record id
    * that does not exist, and for a reserved record that holds no data yet.
    */
   private static byte readRecord(Savable savable, RecordStore store, int recordId) {
      byte resultCode = 1;
      ByteArrayInputStream byteArrayInputStream = null;
      DataInputStream dataInputStream = null;
      try {
         byte[] data = store.getRecord(recordId);
         // getRecord gives null for a zero-length record.
         if(data == null) {
            // Returning here still runs the finally block. There both streams are null, and the
            // empty catches absorb the resulting exceptions.
            return 3;
         }
         byteArrayInputStream = new ByteArrayInputStream(data);
         dataInputStream = new DataInputStream(byteArrayInputStream);
         savable.readFrom(dataInputStream);
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            byteArrayInputStream.close();
         } catch(Exception e) {}
         try {
            dataInputStream.close();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Settings always live in record 1. Opening without create fails with a store error (result 3)
    * until loadSettings has created the store.
    */
   public final byte saveSettings(GameSettings data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         // If opening fails, store stays null and the empty catch in finally absorbs the failed
         // close.
         store = RecordStore.openRecordStore("Settings", false);
         resultCode = writeRecord(data, store, 1);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * On first run, the store is created and seeded from the defaults already held in data, so
    * nothing is read back. On later runs, record 1 is read into data.
    */
   public final byte loadSettings(GameSettings data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("Settings", true);
         // An empty store means the settings have never been written. Appending now makes them
         // record 1, which saveSettings later overwrites.
         if(store.getNumRecords() == 0) {
            resultCode = appendSettings(data, store);
         } else {
            resultCode = readRecord(data, store, 1);
         }
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Like appendRecord, but it discards the new id and returns the 1/3/4 code instead. It relies
    * on being the first add so the settings land in record 1.
    */
   private static byte appendSettings(GameSettings data, RecordStore store) {
      byte resultCode = 1;
      ByteArrayOutputStream byteArrayOutputStream = null;
      DataOutputStream dataOutputStream = null;
      byte[] buffer;
      try {
         byteArrayOutputStream = new ByteArrayOutputStream();
         dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         data.writeTo(dataOutputStream);
         buffer = byteArrayOutputStream.toByteArray();
         store.addRecord(buffer, 0, buffer.length);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            byteArrayOutputStream.close();
         } catch(Exception e) {}
         try {
            dataOutputStream.close();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Record ids in a new store start at 1 and rise in insertion order. The order of the adds below
    * fixes the layout: 1 = status byte, 2 = session state, 3 = quiz state, 4 = board state.
    */
   public final byte loadGameSession(SessionState state) {
      byte resultCode = 1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", true);
         if(store.getNumRecords() == 0) {
            // Fresh store: status byte, session state, then two empty slots (records 3 and 4)
            appendSessionByte(state, store);
            // The session state becomes record 2. A full store while adding the status byte is
            // thrown out of appendSessionByte and reported by the outer catch as 4.
            resultCode = appendRecordStatus(state, store);
            if(resultCode == 1) {
               // Zero-length records reserve ids 3 and 4 for the quiz and board state. This lets
               // the save methods use setRecord on them, while loads return 3 until something is
               // saved.
               store.addRecord(null, 0, 0);
               store.addRecord(null, 0, 0);
            }
         } else {
            // Only the first byte of record 1 is used; writeSessionByte writes exactly one byte
            // there.
            state.status = store.getRecord(1)[0];
            resultCode = readRecord(state, store, 2);
         }
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Adds a one-byte record with the status. Exceptions go to the caller so loadGameSession can
    * map them to 4 or 3.
    */
   private static void appendSessionByte(SessionState state, RecordStore store) throws RecordStoreFullException, RecordStoreException {
      byte[] data = {state.status};
      store.addRecord(data, 0, data.length);
   }

   /**
    * Appends the serialized savable and returns 1, 3 or 4, not the new id. Callers depend on
    * insertion order to know which id it received.
    */
   private static byte appendRecordStatus(Savable savable, RecordStore store) {
      byte resultCode = 1;
      ByteArrayOutputStream byteArrayOutputStream = null;
      DataOutputStream dataOutputStream = null;
      byte[] data;
      try {
         byteArrayOutputStream = new ByteArrayOutputStream();
         dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         savable.writeTo(dataOutputStream);
         data = byteArrayOutputStream.toByteArray();
         store.addRecord(data, 0, data.length);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            byteArrayOutputStream.close();
         } catch(Exception e) {}
         try {
            dataOutputStream.close();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Reads record 3 of the session store. The store must already exist; before any saveQuizState,
    * record 3 is empty and the result is 3.
    */
   public final byte loadQuizState(QuizState data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", false);
         resultCode = readRecord(data, store, 3);
      } catch(RecordStoreException e) {
         resultCode = 3;
         e.printStackTrace();
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Same as loadQuizState but for the board state in record 4.
    */
   public final byte loadBoardState(BoardState data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", false);
         resultCode = readRecord(data, store, 4);
      } catch(RecordStoreException e) {
         resultCode = 3;
         e.printStackTrace();
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Overwrites record 3, which loadGameSession reserved when it first created the store.
    */
   public final byte saveQuizState(QuizState data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", false);
         resultCode = writeRecord(data, store, 3);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   public final byte saveBoardState(BoardState data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", false);
         resultCode = writeRecord(data, store, 4);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Unlike the other accessors this one is static. It overwrites record 1 with just the status
    * byte, leaving records 2 to 4 untouched.
    */
   public static byte writeSessionByte(SessionState state) {
      byte resultCode = 1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", false);
         byte[] dataBuffer = {state.status};
         store.setRecord(1, dataBuffer, 0, dataBuffer.length);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Overwrites record 2 with the full serialized session state.
    */
   public final byte saveSessionState(SessionState data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("GameSession", false);
         resultCode = writeRecord(data, store, 2);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * On first run, the flags in data become record 1 and are not read back. Otherwise record 1 is
    * read into data.
    */
   public final byte loadPlaylist(OptionFlags data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("PrePlaylist", true);
         if(store.getNumRecords() == 0) {
            // Fresh store: option flags, then three empty playlist slots (records 2 to 4)
            resultCode = appendRecordStatus(data, store);
            // Three empty records reserve ids 2, 3 and 4 for the playlist slots that toRecordId
            // maps to.
            if(resultCode == 1) {
               store.addRecord(null, 0, 0);
               store.addRecord(null, 0, 0);
               store.addRecord(null, 0, 0);
            }
         } else {
            resultCode = readRecord(data, store, 1);
         }
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Slot 1, for example, maps to record 3. Any slot outside 0 to 2 maps to id 0, which no record
    * has, so readRecord reports 3.
    */
   public final byte loadPlaylistEntry(SoundLibrary data, int slotIndex) {
      byte resultCode = 0;
      int recordId = toRecordId(slotIndex);
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("PrePlaylist", false);
         resultCode = readRecord(data, store, recordId);
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Writes the library to the slot's record, then the flags to record 1. The flags are written
    * only after the entry succeeds, so a failed entry leaves both records as they were.
    */
   public final byte savePlaylistEntry(OptionFlags flags, SoundLibrary library, int slotIndex) {
      byte resultCode = 0;
      int recordId = toRecordId(slotIndex);
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("PrePlaylist", false);
         resultCode = writeRecord(library, store, recordId);
         if(resultCode == 1) {
            resultCode = writeRecord(flags, store, 1);
         }
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Reads record 1 of the folder list. The store must have been created by ensureFolderList, and
    * until saveFolderList runs the record is empty, giving 3.
    */
   public final byte loadFolderList(PathList data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("FolderList", false);
         resultCode = readRecord(data, store, 1);
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Creates the folder-list store if needed. Calling it again does nothing once the store has
    * records.
    */
   public static byte ensureFolderList() {
      byte resultCode = 1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("FolderList", true);
         if(store.getNumRecords() == 0) {
            // An empty record reserves id 1 so that saveFolderList can overwrite it with
            // setRecord.
            store.addRecord(null, 0, 0);
         }
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   public final byte saveFolderList(PathList data) {
      byte resultCode = 0;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("FolderList", false);
         resultCode = writeRecord(data, store, 1);
      } catch(RecordStoreFullException e) {
         e.printStackTrace();
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
         e.printStackTrace();
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * Checks by name without opening, so it does not create the store as a side effect.
    */
   public final boolean hasFolderList() {
      return recordStoreExists("FolderList");
   }

   private static boolean recordStoreExists(String name) {
      String[] storeNames = RecordStore.listRecordStores();
      // listRecordStores returns null when this suite owns no stores at all, which counts as not
      // found.
      if(storeNames != null) {
         for(int i = 0; i < storeNames.length; i++) {
            if(storeNames[i].equals(name)) {
               return true;
            }
         }
         return false;
      } else {
         return false;
      }
   }

   // Maps a playlist slot (0..2) to its record id; 0 for any other slot.
   private static int toRecordId(int slotIndex) {
      // Ids start at 1, so the default of 0 never names a record, and any read or write with it
      // fails as a store error.
      int recordId = 0;
      switch(slotIndex) {
      case 0:
         recordId = 2;
         break;
      case 1:
         recordId = 3;
         break;
      case 2:
         recordId = 4;
         break;
      }
      return recordId;
   }

   /**
    * Result codes from readRecord are ignored, so a table whose record is missing or empty keeps
    * its current contents. On a brand-new store all three reads fail this way.
    */
   public final void loadHighScores(SaveTable dataA, SaveTable dataB, SaveTable dataC) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("HighScores", true);
         readRecord(dataA, store, 1);
         readRecord(dataB, store, 2);
         readRecord(dataC, store, 3);
      } catch(RecordStoreException e) {
         return;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
   }

   /**
    * Returns the new record id from appendRecord, -2 when the store is full and -1 on any other
    * error. After initHighScores, new ids start at 4.
    */
   public final int addHighScore(GameResult data) {
      int resultCode = -1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("HighScores", true);
         // appendRecord handles store errors during the add itself. The catches below cover a
         // failure to open the store.
         resultCode = appendRecord(data, store);
      } catch(RecordStoreFullException e) {
         resultCode = -2;
      } catch(RecordStoreException e) {
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   /**
    * recordId is expected to be an id returned by addHighScore. Ids 1 to 3 hold score tables, not
    * single results.
    */
   public final byte loadHighScore(GameResult data, int recordId) {
      byte resultCode = 1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("HighScores", true);
         resultCode = readRecord(data, store, recordId);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }

   public final boolean hasHighScores() {
      return recordStoreExists("HighScores");
   }

   /**
    * Seeds a new store so the three tables get ids 1, 2 and 3. A store that already has records is
    * left unchanged and the result is 1.
    */
   public final byte initHighScores(SaveTable dataA, SaveTable dataB, SaveTable dataC) {
      byte resultCode = 1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("HighScores", true);
         if(store.getNumRecords() == 0) {
            int recordId = appendRecord(dataA, store);
            // Each add is tried only if the previous one returned a positive id. For example, if
            // the store fills while adding dataB, recordId becomes -2, dataC is skipped, and the
            // result is 4.
            if(recordId > 0) {
               recordId = appendRecord(dataB, store);
            }
            if(recordId > 0) {
               recordId = appendRecord(dataC, store);
            }
            if(recordId < 0) {
               resultCode = (byte)(recordId == -2 ? 4 : 3);
            }
         }
      } catch(RecordStoreFullException e) {
         e.printStackTrace();
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            store.closeRecordStore();
         } catch(Exception e) {}
      }
      return resultCode;
   }

   // Records 1 to 3 hold the score tables and must not be deleted.
   public static void deleteHighScore(int recordId) {
      if(recordId == 1 || recordId == 2 || recordId == 3) {
         throw new IllegalArgumentException();
      }
      // Errors are ignored, so deleting an id that does not exist has no visible effect.
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("HighScores", true);
         store.deleteRecord(recordId);
      } catch(RecordStoreException e) {
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
   }

   /**
    * Slots 0 to 2 map to records 1 to 3, the tables created by initHighScores.
    */
   public final byte writeHighScoreSlot(SaveTable data, int slotIndex) {
      byte resultCode = 1;
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("HighScores", true);
         // Any other slot keeps -1. setRecord rejects that id, so writeRecord returns 3.
         int recordId = -1;
         switch(slotIndex) {
         case 0:
            recordId = 1;
            break;
         case 1:
            recordId = 2;
            break;
         case 2:
            recordId = 3;
            break;
         }
         resultCode = writeRecord(data, store, recordId);
      } catch(RecordStoreFullException e) {
         resultCode = 4;
      } catch(RecordStoreException e) {
         resultCode = 3;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch(Exception e) {}
      }
      return resultCode;
   }
}
