// Stand-in for com.google.firebase.database.DatabaseError (the stand-in database never cancels).
package com.google.firebase.database;

public class DatabaseError {
}
