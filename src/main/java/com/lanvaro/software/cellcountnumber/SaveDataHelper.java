/*
 * Opens the SQLite file "cell.db", which holds one table of name and number text rows; Android's
 * SQLiteOpenHelper calls onCreate to build that table only when the file is first created, and
 * onUpgrade when the constructor's version exceeds the stored one.
 */
package com.lanvaro.software.cellcountnumber;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//自定义的SQLiteOpenHelper的子类，因为SQLiteOpenHelper是一个抽象类，这意味着我们想使用它的话需要自己创建一个帮助类去继承它。
//SaveDataHelper为这个帮助类，并且继承于SQLiteOpenHelper
public class SaveDataHelper extends SQLiteOpenHelper {
    //参数：
    // context：上下文环境，
    // name： 数据库名字字符串，
    // factory：一般都是null用于创建默认的cursor
    // version：表示当前数据库的版本，是int类型的参数值必须要为递增
    public SaveDataHelper(Context context) {
        // Raising this version from 1 makes the helper call onUpgrade on the next open.
        super(context, "cell.db",
                null, 1);
    }
    //SQLHelper中的方法，进行数据库的创建
    //必须要重写
    //数据库第一次创建时会调用此方法。
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns each row's id, and stores number as text, so leading zeros survive.
        String sql="create table tableCell(id integer primary key autoincrement,name text,number text)";
        db.execSQL(sql);
    }
    //SQLHelper中的方法，进行数据库的升级
    //必须要重写
    //当传入的Version值高于已有数据库的版本时会调用此方法。
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
