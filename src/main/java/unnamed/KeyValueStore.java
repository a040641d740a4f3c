package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/***************************************************************************************************************************************
*
* Simple key-value store
*
*****************************************************************************************************************************************/
public final class KeyValueStore {

    /** Storage engine. **/
    private RecordStore store = null;

    /** True if the store is currently open. **/
    public boolean open = false;


    /**
    * Create a new key-value store.
    */
    public KeyValueStore(String name) {

        try {
            this.open = false;
            this.store = RecordStore.openRecordStore(name, true);
            this.open = true;

            return;
        }

        catch (RecordStoreException rsx) {
            this.store = null;
            this.open = false;
        }

    }

    /**
    * Close the value store.
    */
    public final void close() {

        this.open = false;

        if (this.store != null) {
            try {
                this.store.closeRecordStore();
                this.store = null;
            } catch (Exception e) {
                this.store = null;
            }
        }

    }


    /**
    * Put a key-value pair.
    *
    * @return true on success, false on failure
    */
    public final boolean put(String key, String value) {

        // Ensure the store is open
        if (this.open == false || this.store == null) { return false; }


        // Try to find the key in the persistence store.
        boolean found = false;
        int foundRecord = 0;
        try {
            RecordEnumeration re = this.store.enumerateRecords(null, null, false);
            while (found == false && re.hasNextElement()) {

                // Get next record's ID, then use it to read a piece of data to a byte array
                int nextRecord = re.nextRecordId();
                ByteArrayInputStream bi = new ByteArrayInputStream(this.store.getRecord(nextRecord));
                DataInputStream di = new DataInputStream(bi);

                // Read key
                String nextKey = null;
                try {
                    if ((nextKey = di.readUTF()).equals(key)) {
                        found = true;
                        foundRecord = nextRecord;
                    }
                }

                // Handle exceptions
                catch (IOException iox) {}

            }
            re.destroy();
        } catch (Exception iox) {}


        // Serialize the value pair
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bo);
        try {
            dout.writeUTF(key);
            dout.writeUTF(value);
        }
        catch (IOException iox) {
            return false;
        }
        byte[] serializedValue = bo.toByteArray();


        // Update or add the record
        try {
            if (found) {
                this.store.setRecord(foundRecord, serializedValue, 0, serializedValue.length);
            }
            else {
                this.store.addRecord(serializedValue, 0, serializedValue.length);
            }
            return true;
        }
        catch (RecordStoreException rsx) {
            return false;
        }

    }

    /**
    * Retrieve a key from the store. Performs a linear search and returns null if the key was not found.
    *
    * @return null on failure (key not found), otherwise the associated value
    */
    public final String get(String key) {

        // Ensure the store is open
        if (this.open == false || this.store == null) { return null; }

        // Enumerate records
        try {
            RecordEnumeration re = this.store.enumerateRecords(null, null, false);

            while(re.hasNextElement()) {

                // Read the next record to a byte array
                ByteArrayInputStream bi = new ByteArrayInputStream(re.nextRecord());
                DataInputStream di = new DataInputStream(bi);

                // Read key-value pair
                String nextKey = null;
                String nextValue = null;
                try {
                    nextKey = di.readUTF();
                    nextValue = di.readUTF();

                    if (nextKey.equals(key)) { re.destroy(); return nextValue; }
                }

                // Handle exceptions
                catch (IOException iox) {}

            }
            re.destroy();
        }
        catch (Exception x) {}

        return null;
    }

    /**
    * Get the collection of keys in this key-value store.
    *
    * @return vector, with each item being a key string, or null if the store is not open
    */
    public final Vector keys() {

        // Ensure the store is open
        if (this.open == false || this.store == null) { return null; }

        // Initialize output
        Vector keys = new Vector();

        // Enumerate records and return keys
        try {
            RecordEnumeration re = this.store.enumerateRecords(null, null, false);
            while(re.hasNextElement()) {

                // Read the next record to a byte array
                ByteArrayInputStream bi = new ByteArrayInputStream(re.nextRecord());
                DataInputStream di = new DataInputStream(bi);

                // Read the key
                String nextKey = null;
                try {
                    if ((nextKey = di.readUTF()) != null) { keys.addElement(nextKey); }
                }
                catch (IOException iox) {}

            }
            re.destroy();
        }
        catch (Exception x) {}

        return keys;
    }

}
