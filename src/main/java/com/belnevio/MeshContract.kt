package com.belnevio

/**
 *  This class defines table and column definitions for the Mesh module's data return.
 *
 *  @property TABLE_NAME - name of database table
 *  @property IDENTIFIER - id of table
 *  @property CONTENT_AUTHORITY - authority
 *  @property CONTENT_DIR_TYPE - MIME type for a directory of rows
 */
object MeshContract {

    val TABLE_NAME = "mesh"
    val IDENTIFIER = "id"
    val CONTENT_AUTHORITY = "com.belnevio"
    /**
     * Built from the authority and table name, giving "vnd.android.cursor.dir/com.belnevio/mesh".
     */
    val CONTENT_DIR_TYPE = "vnd.android.cursor.dir/$CONTENT_AUTHORITY/$TABLE_NAME"

}
