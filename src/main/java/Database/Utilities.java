/*
 * Holds one string helper that upper-cases the first character and logs the input and output.
 */
package Database;

import android.util.Log;

public class Utilities {

    public String makeFirstLatterUpperCase (String string){
        Log.d("MyTag","Received : " + string);
        // The input needs at least one character; "abc" becomes "Abc".
        String newString = string.substring(0,1).toUpperCase() + string.substring(1);
        Log.d("MyTag","Sending : " + newString);
        return newString;
    }
}
