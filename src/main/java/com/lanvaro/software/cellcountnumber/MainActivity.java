/*
 * Keeps a tally of named counting projects in the SQLite table tableCell, shown as list rows with
 * plus and minus buttons and a running total that a saved threshold caps. On create it starts a
 * background update check, sums the number column into allNum, fills the shared list through
 * findData and binds MyAdapter, which reads that list directly. Edits go to the database first,
 * then the list is reloaded or adjusted before notifyDataSetChanged is called; search rebuilds the
 * same list with matching rows only. The options menu handles settings, delete-all, export to a
 * text file behind a storage permission check, and an about dialog that can rerun the update
 * check.
 */
package com.lanvaro.software.cellcountnumber;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity owns all state: the in-memory list, the running total, the threshold and the
 * vibration flag. Its dialogs and adapter callbacks read and write these fields directly.
 */
public class MainActivity extends AppCompatActivity{

    /**
     * Created once in onCreate and reattached to listView after each search so the rows are
     * rebuilt from the current contents of list.
     */
    private MyAdapter myAdapter;
    private ListView listView;
    /**
     * Backs the adapter in both modes: it holds every row after findData, or only the matching
     * rows while a search query is active, because the search listeners clear and refill this same
     * list.
     */
    private ArrayList<Cproject> list;
    private ArrayList<Cproject> searchList;
    private SaveDataHelper saveDataHelper;
    private MenuInflater inflater;
    private SearchView sv;
    private boolean isOpen = false;
    private Vibrator vibrator;
    /**
     * Running sum of the number column across all rows. It is computed once from the database in
     * onCreate, then adjusted by one on each plus or minus tap, by a deleted project's count, and
     * reset to zero by delete-all, so it stays equal to the database sum without requerying.
     */
    private int allNum=0;
    /**
     * Holds the most recent search text, written by both query listeners.
     */
    private String strTemp="";
    private TextView tvAllNum;
    /**
     * Upper bound for allNum. It defaults to 200 and is replaced in onCreate by the Fazhi value
     * stored in the FAZHI preferences; the plus button refuses any tap that would push the total
     * past it.
     */
    private int fazhi=200;
    private long pattern[] = {100,400};
    private FloatingActionButton fab;

    private int color_int=0;
    private Thread thread1;
    private Thread thread2;
    /**
     * Filled as a side effect of getVersionName with the installed package's versionCode, so the
     * update check must call getVersionName before comparing.
     */
    private int VERSIONCODE=0;
    /**
     * Update check run on a background thread, because the HTTPS request blocks. All toasts and
     * dialogs it produces are posted back through runOnUiThread, since views may only be touched
     * on the UI thread.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run(){
            try{
                String updateJson="";
                //创建连接
                URL url = new URL("https://updates.example/output.json");
                // The download and parse share this outer try, so any network or read failure
                // lands in the outer catch and shows the network-failure toast.
                final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();

                //获取输入流
                InputStream inputStream = urlConnection.getInputStream();
                //装饰流 字节流 字符流 为了一行一行的读取服务器返回的json数据
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;

                //拼接json数据
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line breaks, so the body is joined into one string; JSON
                    // parsing does not depend on those breaks.
                    updateJson = updateJson + line;
                }

                //关闭流 释放资源
                bufferedReader.close();
                try{
                    // Called only for its side effect of setting VERSIONCODE; its return value is
                    // discarded.
                    getVersionName();
                    JSONObject jsonObject = new JSONObject(updateJson);
                    // The "elements" value is read as a string and parsed again as an array, and
                    // only the first element is consulted. Example: versionCode "5" in the first
                    // element against an installed code of 4 gives 5 > 4, so the update dialog is
                    // shown; an equal or lower value gives the up-to-date toast.
                    final JSONArray jsonArray=new JSONArray(jsonObject.getString("elements"));
                    int codeNew=Integer.parseInt(jsonArray.getJSONObject(0).getString("versionCode"));
                    if(codeNew>VERSIONCODE){
                        // Reached from the worker thread, so building and showing the dialog is
                        // handed to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "已检测到新版本！", Toast.LENGTH_SHORT).show();
                                AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("版本更新提示").setMessage("检测到新版本，请更新!").setPositiveButton("直接下载更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try{
                                            // The download URI joins the update host with the
                                            // outputFile field of the same first element.
                                            // jsonArray is final so this listener can still read
                                            // it after the runnable has returned.
                                            Uri uri = Uri.parse("https://updates.example/"+jsonArray.getJSONObject(0).getString("outputFile"));
                                            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                                            startActivity(intent);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("去酷安更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://www.coolapk.com/apk/com.lanvaro.software.cellcountnumber"));
                                        startActivity(intent);
                                    }
                                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                AlertDialog updateAlertDialog=builder.create();
                                updateAlertDialog.show();
                                // getButton is only usable once the dialog has been shown, so the
                                // button colours are set after show(); the same order is repeated
                                // for every dialog in this class.
                                updateAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));//设置按钮文字颜色
                                updateAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
                                updateAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.rgb(229, 28, 35));

                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "当前应用为最新版本！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "检测更新出现异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }

            }catch(Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "检测更新失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // 启动检测更新线程
        thread1=new Thread(runnable);
        thread1.start();

        listView=findViewById(R.id.listView);
        tvAllNum=findViewById(R.id.tvAllNum);

        list=new ArrayList<Cproject>();
        searchList = new ArrayList<>();
        saveDataHelper=new SaveDataHelper(this);

        // 创建或打开数据库，并查询
        SQLiteDatabase sqliteDatabase=saveDataHelper.getWritableDatabase();
        // Every query here reads columns by position: 0 is the id, 1 the name and 2 the count,
        // matching the Cproject constructor arguments used in findData.
        Cursor cursor=sqliteDatabase.query("tableCell",null,null,null,null,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                // Sums the count column. Example: rows with counts 3, 0 and 12 give an initial
                // total of 15.
                allNum+=cursor.getInt(2);
            }
            cursor.close();
            sqliteDatabase.close();
            // findData opens its own database handle, which is why the one above is closed first.
            findData();
        }else if(cursor==null) {
            cursor.close();
            sqliteDatabase.close();
        }
        tvAllNum.setText("总数："+allNum);

        /*
        震动函数设置
         */
        vibrator=(Vibrator)getSystemService(this.VIBRATOR_SERVICE);

        // Bound after findData has filled list, so the first layout pass already shows every
        // stored project.
        myAdapter=new MyAdapter();
        listView.setAdapter(myAdapter);

        // 添加功能
        fab=findViewById(R.id.fab);
        // A one-element array lets the anonymous listeners below store and later read the
        // EditText, since a captured local variable must be final.
        final EditText[] etName = new EditText[1];
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden for one second and restored by a timer, so a second tap in
                // that second cannot open another add dialog.
                fab.setVisibility(View.INVISIBLE);
                /*
                隐藏时间处理
                 */
                TimerTask timerTask=new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                Timer timer=new Timer();
                // Timer runs its task on its own background thread, which is why the task above
                // posts the visibility change through runOnUiThread.
                timer.schedule(timerTask,1000);
                AlertDialog.Builder addBuilder=new AlertDialog.Builder(MainActivity.this);
                addBuilder.setTitle("添加项目");
                View v=View.inflate(MainActivity.this,R.layout.activity_add_data,null);
                etName[0] = v.findViewById(R.id.etName);
                addBuilder.setView(v);
                addBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Names are read fresh from the database when confirm is pressed, so the
                        // duplicate check sees every project, not only those in a filtered list.
                        String nameBuf[]=findProjectName();
                        if((!etName[0].getText().toString().trim().equals(""))  || (etName[0].getText().toString().trim()==null)) {
                            for (int j = 0; j < nameBuf.length; j++) {
                                // The match is exact and case-sensitive on the trimmed text;
                                // "Cells" and "cells" count as different projects.
                                if (etName[0].getText().toString().trim().equals(nameBuf[j])) {
                                    Toast.makeText(MainActivity.this, "该项目已存在！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // A new project starts at 0, so allNum needs no adjustment.
                            insertData(etName[0].getText().toString().trim(), 0);
                            // The list is reloaded rather than appended to, so the new row gets
                            // the id the database assigned, which updateData needs later.
                            findData();//重新获取数据库中的项目名称
                            myAdapter.notifyDataSetChanged();


                        }else {
                            Toast.makeText(MainActivity.this,"项目名称为空或异常，请检查后重新输入！",Toast.LENGTH_LONG).show();

                        }
                    }
                });
                // 创建Dialog
                AlertDialog alertDialog=addBuilder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));//设置按钮文字颜色
            }
        });

        // The FAZHI preferences file holds both the threshold (key Fazhi, default 200) and the
        // vibration flag (key IsOpen, defaulting to the field's current false).
        SharedPreferences sharedPreferences=getSharedPreferences("FAZHI",MODE_PRIVATE);
        fazhi=sharedPreferences.getInt("Fazhi",200);
        if(sharedPreferences.getBoolean("IsOpen",isOpen) == true){
            isOpen=true;
        }else{
            isOpen=false;
        }
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                virbatorControl(isOpen);
                AlertDialog.Builder longClickBuilder=new AlertDialog.Builder(MainActivity.this);
                // The item is the Cproject held in list; it is final so the delete and edit
                // callbacks, which run after this method returns, can still use it.
                final Cproject cproject=(Cproject)myAdapter.getItem(i);
                longClickBuilder.setTitle("项目操作")
                    .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SQLiteDatabase sqLiteDatabase=saveDataHelper.getWritableDatabase();
                            // Deletes by name, so every row with this name goes. The add and
                            // rename dialogs keep names unique by rejecting exact duplicates.
                            sqLiteDatabase.execSQL("delete from tableCell where name=?",new Object[]{cproject.getName()});
                            sqLiteDatabase.close();
                            // Removing the same object from list and subtracting its count keeps
                            // the screen and allNum in step with the deleted row without reloading
                            // from the database.
                            list.remove(cproject);
                            allNum=allNum-cproject.getNumber();
                            tvAllNum.setText("总数："+allNum);
                            myAdapter.notifyDataSetChanged();
                            Toast.makeText(MainActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                        }
                    }).setPositiveButton("编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertDialog.Builder editBuilder=new AlertDialog.Builder(MainActivity.this);
                            editBuilder.setTitle("修改名称");
                            // 动态加载布局
                            final View view=View.inflate(MainActivity.this,R.layout.activity_edit_name,null);
                            editBuilder.setView(view);
                            editBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    EditText editName=view.findViewById(R.id.editName);
                                    // Compares the trimmed input with every stored name, including
                                    // this project's own, so confirming the name unchanged also
                                    // shows the "already exists" toast.
                                    for(String name:findProjectName()){
                                        if(editName.getText().toString().trim().equals(name)){
                                            Toast.makeText(MainActivity.this, "该项目已存在！", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // Renames by the old name instead of the id; names are unique
                                    // because of the checks in the add and rename dialogs, so one
                                    // row changes. findData then reloads list so the row shows the
                                    // new name.
                                    editData(editName.getText().toString().trim(),cproject.getName());
                                    findData();
                                    myAdapter.notifyDataSetChanged();
                                }
                            });
                            editBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog editAlertDialog=editBuilder.create();
                            editAlertDialog.show();
                            editAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));//设置按钮文字颜色
                            editAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                AlertDialog alertDialog = longClickBuilder .create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));//设置按钮文字颜色
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.rgb(229, 28, 35));
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

    }
    // 震动控制函数
    public void virbatorControl(boolean isOpen){
        if(isOpen){
            vibrator.vibrate(70);
        }
    }
    // 关闭进程
    @Override
    protected void onDestroy() {
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 搜索功能
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflater=getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // 搜索功能
        MenuItem mtiSearch=menu.findItem(R.id.sv);
        sv=(SearchView)mtiSearch.getActionView();
        sv.setQueryHint("搜索项目...");
        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                fab.setVisibility(View.VISIBLE);
                listView.setAdapter(null);
                findData();
                tvAllNum.setText("总数："+allNum);
                listView.setAdapter(myAdapter);
                return false;
            }
        });
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The add button stays hidden while a query is active and comes back only when the
                // search view closes.
                fab.setVisibility(View.INVISIBLE);
                list.clear();
                SQLiteDatabase sqLiteDatabase=saveDataHelper.getReadableDatabase();
                Cursor cursor=sqLiteDatabase.query("tableCell",null,null,null,null,null,null);
                while(cursor.moveToNext()){
                    if(cursor.getString(1).indexOf(s)!=-1){
                        Cproject cproject=new Cproject(cursor.getInt(0),cursor.getString(1),cursor.getInt(2));
                        list.add(cproject);
                    }
                }
                cursor.close();
                sqLiteDatabase.close();
                strTemp=s;
                myAdapter.notifyDataSetChanged();
                // Detaching and reattaching the adapter makes the ListView drop its old rows and
                // rebuild from the refilled list.
                listView.setAdapter(null);
                listView.setAdapter(myAdapter);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                fab.setVisibility(View.INVISIBLE);
                list.clear();
                SQLiteDatabase sqLiteDatabase=saveDataHelper.getReadableDatabase();
                Cursor cursor=sqLiteDatabase.query("tableCell",null,null,null,null,null,null);
                while(cursor.moveToNext()){
                    if(cursor.getString(1).indexOf(s)!=-1){
                        Cproject cproject=new Cproject(cursor.getInt(0),cursor.getString(1),cursor.getInt(2));
                        list.add(cproject);
                    }
                }
                cursor.close();
                sqLiteDatabase.close();
                strTemp=s;
                myAdapter.notifyDataSetChanged();
                listView.setAdapter(null);
                listView.setAdapter(myAdapter);
                return false;
            }
        });
        return true;
    }
    // 次级菜单选项选择功能实现
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 设置细胞计数上限
        if(item.getTitle().equals("设置")){
            AlertDialog.Builder setting_builder=new AlertDialog.Builder(MainActivity.this);
            setting_builder.setTitle("设置计数上限");
            final View view=View.inflate(MainActivity.this,R.layout.setting_dialog,null);
            final EditText etFazhi=view.findViewById(R.id.etFazhi);
            final TextView tvSwitchState=view.findViewById(R.id.tvSwitchState);
            final Switch aSwitch=view.findViewById(R.id.switch1);

            setting_builder.setView(view);

            // 读取已保存的阈值和震动状态
            SharedPreferences settings = getSharedPreferences("FAZHI", MODE_PRIVATE);

            // The switch and its label start from the saved flag, and the in-memory isOpen field
            // is reset to that saved value each time the dialog opens.
            if(settings.getBoolean("IsOpen", isOpen) == true) {
                aSwitch.setChecked(true);
                tvSwitchState.setText("震动：开启");
                isOpen=true;
            }else{
                aSwitch.setChecked(false);
                tvSwitchState.setText("震动：关闭");
                isOpen=false;
            }

            // Shows the saved threshold, not the fazhi field; the two agree because confirming
            // writes both.
            etFazhi.setText(""+settings.getInt("Fazhi",200));
            setting_builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(!etFazhi.getText().toString().trim().equals("")){
                        // The current total is read back from its label. The prefix "总数：" is three
                        // characters, so substring(3) leaves only the digits: with "总数：57", a
                        // threshold of 50 is rejected because it is below the existing total,
                        // while 57 or more is accepted.
                        if((Integer.parseInt(etFazhi.getText().toString().trim())) < (Integer.parseInt(tvAllNum.getText().toString().trim().substring(3)))){
                            Toast.makeText(MainActivity.this,"阈值设置错误，请重新设置！",Toast.LENGTH_SHORT).show();
                            etFazhi.setText("");
                            return;
                        }
                        fazhi=Integer.parseInt(etFazhi.getText().toString().trim());

                        // 保存阈值
                        SharedPreferences settings = getSharedPreferences("FAZHI", MODE_PRIVATE);
                        // 创建写入对象
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("Fazhi", fazhi);

                        // The switch listener changes isOpen as soon as it is tapped; this line is
                        // what stores that choice so onCreate restores it next launch.
                        editor.putBoolean("IsOpen", isOpen);
                        // commit writes synchronously, so the values are stored before the dialog
                        // closes.
                        editor.commit();

                    }else{
                        Toast.makeText(MainActivity.this,"上限不能为空！",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            setting_builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            AlertDialog alertDialog=setting_builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));

            // The label text, not the switch's checked state, decides the new value: when it reads
            // "震动：关闭" (off) the tap turns vibration on, otherwise off.
            aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(tvSwitchState.getText().equals("震动：关闭")){
                        tvSwitchState.setText("震动：开启");
                        isOpen=true;
                    }else {
                        tvSwitchState.setText("震动：关闭");
                        isOpen=false;
                    }

                }
            });

        }
        // 全部删除
        if(item.getTitle().equals("全部删除")){
            android.support.v7.app.AlertDialog.Builder delete_all_builder=new AlertDialog.Builder(MainActivity.this);
            delete_all_builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SQLiteDatabase sqLiteDatabase=saveDataHelper.getWritableDatabase();
                    // Deletes every row; list is cleared and allNum reset to 0 so the screen
                    // matches the empty table without a reload.
                    sqLiteDatabase.execSQL("delete from tableCell");
                    list.clear();
                    sqLiteDatabase.close();
                    Toast.makeText(MainActivity.this,"已删除全部项目！",Toast.LENGTH_SHORT).show();

                    allNum=0;
                    tvAllNum.setText("总数："+allNum);

                    myAdapter.notifyDataSetChanged();
                }
            }).setTitle("警告").setMessage("是否全部删除？");
            AlertDialog alertDialog=delete_all_builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));
        }
        if(item.getTitle().equals("保存到本地")){
            // Export goes through the permission check, which either writes at once or waits for
            // onRequestPermissionsResult.
            requestPermissionMethod();
        }
        if(item.getTitle().equals("关于")){
            try{
                String nowVersion=getVersionName();
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("关于")
                        .setIcon(R.drawable.countnumber)
                        .setMessage("软件版本："+nowVersion+"\n包名："+getPackageName())
                        .setPositiveButton("反馈Bug", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.coolapk.com/apk/com.lanvaro.software.cellcountnumber"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setNeutralButton("检测更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A new Thread is built on every tap because a Java Thread can
                                // only be started once; the same runnable is reused.
                                thread2=new Thread(runnable);
                                thread2.start();
                            }
                        }).create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));//设置按钮文字颜色
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.rgb(229, 28, 35));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    // 获取程序版本名，同时记录版本号
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        VERSIONCODE=packInfo.versionCode;
        return packInfo.versionName;
        }
    // 读取名字，项目名称查重用
    public String[] findProjectName(){
        ArrayList<String> names=new ArrayList<>();
        // 创建或打开数据库，并查询
        SQLiteDatabase sqliteDatabase=saveDataHelper.getReadableDatabase();
        Cursor cursor=sqliteDatabase.query("tableCell",null,null,null,null,null,null);
        while(cursor.moveToNext()){
            names.add(cursor.getString(1));
        }
        cursor.close();
        sqliteDatabase.close();
        return names.toArray(new String[0]);
    }
    // 读取数据库
    public void findData(){
        list.clear();
        // 创建或打开数据库，并查询
        SQLiteDatabase sqliteDatabase=saveDataHelper.getReadableDatabase();
        Cursor cursor=sqliteDatabase.query("tableCell",null,null,null,null,null,null);
        while(cursor.moveToNext()){
            int id=cursor.getInt(0);
            String name=cursor.getString(1);
            int number=cursor.getInt(2);
            Cproject cproject=new Cproject(id,name,number);
            list.add(cproject);
        }
        cursor.close();
        sqliteDatabase.close();
    }
    // 添加数据
    public void insertData(String name,int number){
        SQLiteDatabase sqLiteDatabase=saveDataHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("insert into tableCell(name,number) values(?,?)",new Object[]{name,number});
        sqLiteDatabase.close();
        Toast.makeText(MainActivity.this,"添加项目成功！",Toast.LENGTH_SHORT).show();

    }
    // 修改数据
    public void updateData(String name,int number,int id){
        SQLiteDatabase sqLiteDatabase=saveDataHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("update tableCell set name=?,number=? where id=?",new Object[]{name,number,id});
        sqLiteDatabase.close();
        myAdapter.notifyDataSetChanged();
    }
    // 编辑名称
    public void editData(String newName,String oldName){
        SQLiteDatabase sqLiteDatabase=saveDataHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("update tableCell set name=? where name=?",new Object[]{newName,oldName});
        sqLiteDatabase.close();
        myAdapter.notifyDataSetChanged();
    }
    /**
     * On Android 6.0 (API 23) and later, storage writes need a runtime grant. Request code 1 is
     * the value onRequestPermissionsResult checks before writing; older versions write at once.
     */
    public void requestPermissionMethod(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // 具有此权限
                writeDataToFile();
            } else {
                // 去向用户申请获取权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            writeDataToFile();
        }
    }
    /**
     * Builds an intent that opens this app's system details page, where the user can grant
     * permissions by hand. NEW_TASK is added so the settings screen opens in its own task.
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gingerbread and newer use the APPLICATION_DETAILS_SETTINGS action with a package: URI;
        // Froyo and older name the settings component directly and pass the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // 如果请求被取消，那么grantResults数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 申请成功，可以写入文件了
                    writeDataToFile();
                } else {
                    // 没有获得的权限的提示
                    Toast.makeText(MainActivity.this, "已拒绝授权", Toast.LENGTH_LONG).show();
                    // 用户勾选了不再询问
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // After a denial, a false rationale result means the system will no longer
                        // show the prompt, so the user is sent to the app's settings page instead.
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("提示")
                                .setMessage("无法成功授权\n请前往 应用信息->权限管理 界面手动授予权限以使程序正常工作")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(getAppDetailSettingIntent());
                                    }
                                }).create();
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));
                    }
                }
            default:
                break;
        }
    }
    // 写入数据到文件
    public void writeDataToFile(){
        try {
            File dir = new File(Environment.getExternalStorageDirectory(),"CountNumber");
            final File file = new File(dir.getPath(),"count.txt");
            // Only the missing directory is created here; when it already exists, FileOutputStream
            // creates or truncates count.txt itself.
            if (!dir.exists()){
                dir.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);

            SQLiteDatabase sqliteDatabase=saveDataHelper.getReadableDatabase();
            Cursor cursor=sqliteDatabase.query("tableCell",null,null,null,null,null,null);
            while(cursor.moveToNext()){
                String writeBuf="名称："+cursor.getString(1)+"\t数量："+cursor.getInt(2)+"\n";
                // getBytes uses the platform default charset, which is UTF-8 on Android, so the
                // Chinese labels are written as UTF-8.
                fos.write(writeBuf.getBytes());
            }
            cursor.close();
            sqliteDatabase.close();
            fos.close();

            AlertDialog alertDialog=new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("保存到本地成功！\n存储路径为：" + file.getPath())
                    .setPositiveButton("复制路径", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setPrimaryClip(ClipData.newPlainText("text", file.getPath()));
                            Toast.makeText(MainActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(229, 28, 35));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(229, 28, 35));
        } catch (FileNotFoundException e) {
            Toast.makeText(MainActivity.this, "保存到本地失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(MainActivity.this, "保存到本地失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    // 适配器实现
    class MyAdapter extends BaseAdapter{
        private TextView tvName;
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so code here identifies items by position through getItem,
            // never by this id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call, and fresh button listeners are bound to
            // the Cproject at this position.
            view=View.inflate(MainActivity.this,R.layout.list_item,null);
            // 获取子项中控件
            LinearLayout linearLayout=view.findViewById(R.id.linearLayout);
            // 设置合适的背景
            switch (i%10){
                case 0:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape8));
                        break;
                case 1:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape9));
                        break;
                case 2:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape10));
                        break;
                case 3:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape7));
                        break;
                case 4:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape6));
                        break;
                case 5:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape5));
                        break;
                case 6:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape4));
                        break;
                case 7:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape3));
                        break;
                case 8:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape2));
                        break;
                case 9:linearLayout.setBackground(getResources().getDrawable(R.drawable.shape1));
                        break;

            }
            tvName=view.findViewById(R.id.tvName);
            final TextView tvCount=view.findViewById(R.id.tvCount);
            // Captured as final so the plus and minus listeners change this exact object and then
            // persist it by its id.
            final Cproject cproject=list.get(i);
            tvName.setText(cproject.getName());
            tvCount.setText(""+cproject.getNumber()+"");

            Button btnAdd=view.findViewById(R.id.btnAdd);
            Button btnLess=view.findViewById(R.id.btnLess);

            //  设置增加数量按钮事件
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    virbatorControl(isOpen);
                    // The total is raised first and checked afterwards. With fazhi 200 and allNum
                    // 200, it becomes 201 > 200, is set back to 200 and the tap ends with a toast,
                    // leaving the project's count untouched.
                    allNum=allNum+1;
                    if(allNum>fazhi){
                        allNum=fazhi;
                        Toast.makeText(MainActivity.this,"细胞计数已达上限",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cproject.setNumber(cproject.getNumber()+1);
                    tvAllNum.setText("总数："+allNum);
                    // The database is written before the adapter refresh; updateData also
                    // notifies, so the row text shows the new count either way.
                    updateData(cproject.getName(),cproject.getNumber(),cproject.getId());
                    myAdapter.notifyDataSetChanged();
                }
            });
            // 设置减少数量按钮事件
            btnLess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    virbatorControl(isOpen);
                    // A minus tap changes nothing unless both the project's count and the total
                    // are above zero, so neither can go negative; a project at 0 ignores the tap.
                    if((cproject.getNumber()>0)&&(allNum>0)){
                        cproject.setNumber(cproject.getNumber()-1);
                        allNum=allNum-1;
                        tvAllNum.setText("总数："+allNum);
                        updateData(cproject.getName(),cproject.getNumber(),cproject.getId());
                        myAdapter.notifyDataSetChanged();
                    }
                }
            });
            return view;
        }
    }
}
