/*
 * Promotional dialog that appears only when neither of two named packages is installed.
 * ShowRTKDialog stores the activity in the static context field, which onClick and installApk rely
 * on later, then checks the installed packages and shows the dialog. onCreate inflates the layout,
 * and findID wires four text views to onClick. The first view copies an APK bundled in assets to
 * private storage and opens the package installer. The second adds a home-screen shortcut to a
 * website unless the launcher already has one with that title, and the third opens the website.
 */
package com.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RTKDialog extends Dialog implements View.OnClickListener{
  
  /**
   * Static, so it is shared by every instance and by the static helpers, and it stays null until
   * ShowRTKDialog runs.
   */
  public static Activity context;
  
  private static String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";
  
  private TextView btn1;
  private TextView btn2;
  private TextView btn3;
  private TextView btn4;
  
  private static String ShortcutName = "安卓破解游戏";
  private static String AppName1 = "com.rtk.app";
  private static String AppName2 = "www.gamesite.example";
  
  public RTKDialog(Activity context) {
    super(context);
    // This has to come before setContentView in onCreate, because window features cannot be
    // requested once content is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

  }
  
  /**
   * A standalone prompt that cannot be cancelled, so only its two buttons close it, and the
   * positive one opens the website first.
   */
  public static void AddTip(Context context){
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);

    dialog.setCancelable(false);
    dialog.setTitle("温馨提示");
    dialog.setMessage("觉得游戏好吗？请点击确定进入");
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.setPositiveButton("前往", new DialogInterface.OnClickListener() {    
      public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("http://www.gamesite.example");  
        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
        context.startActivity(it);
        
        dialog.dismiss();
      }
    });
    
    dialog.create().show();  
  }
  
  private static void CreateLauncher(Context c){
    // Skipping when a shortcut with ShortcutName already exists, together with duplicate=false,
    // keeps repeated clicks from adding copies.
    boolean bFound = HasShortcut(c);
    if(!bFound){
      Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
      
      addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ShortcutName);  

      Parcelable iconResource = Intent.ShortcutIconResource.fromContext(c, R.drawable.rtk_icon);
      addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);  
     
      addShortcut.putExtra("duplicate", false);  
      
      Intent myIntent = new Intent();
      
      myIntent.setData(Uri.parse("http://www.gamesite.example"));
     
      addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);    
      
      c.sendBroadcast(addShortcut);  
    }
  }
  
  /**
   * Queries the launcher's favorites table for a row whose title equals ShortcutName. A null
   * cursor and an empty result both count as not found.
   */
  private static boolean HasShortcut(Context context){  
    boolean isInstallShortcut = false;  
    final String AUTHORITY = getLauncherAuthority(context);
    String uri = "content://" + AUTHORITY + "/favorites?notify=true";
    
    ContentResolver cr = context.getContentResolver();
    Cursor c = cr.query(Uri.parse(uri), null, "title=?",
        new String[] { ShortcutName }, null);

    if (c != null && c.moveToFirst()) {
        isInstallShortcut = true;
    }
    if (c != null) {
        c.close();
    }
    
    return isInstallShortcut;  
  }
  
  public static void ShowRTKDialog(Activity context){
    RTKDialog.context = context;

    boolean isInstalled = isInstalled(RTKDialog.context, AppName1, AppName2);
    if(!isInstalled){
      new RTKDialog(RTKDialog.context).show();
    }
  }
  
  /**
   * Streams the asset in 1024-byte chunks, creating the target file if needed. It returns true
   * only if every read and write finished without an IOException, and try-with-resources closes
   * both streams.
   */
  public static boolean copyApkFromAssets(Context context, String fileName, String path) {  
    boolean copyIsFinish = false;  
    try (InputStream is = context.getAssets().open(fileName)) {  
        File file = new File(path);  
        file.createNewFile();  
        try (FileOutputStream fos = new FileOutputStream(file)) {  
            byte[] temp = new byte[1024];  
            int i = 0;  
            while ((i = is.read(temp)) > 0) {  
                fos.write(temp, 0, i);  
            }  
        }  
        copyIsFinish = true;  
    } catch (IOException e) {  
        e.printStackTrace();  
    }  
    return copyIsFinish;  
  }

  private void findID(){
    btn1 = (TextView) findViewById(R.id.tip_text1);
    btn2 = (TextView) findViewById(R.id.tip_text2);
    btn3 = (TextView) findViewById(R.id.tip_text3);
    btn4 = (TextView) findViewById(R.id.tip_text4);
    
    btn1.setOnClickListener(this);
    btn2.setOnClickListener(this);
    btn3.setOnClickListener(this);
    btn4.setOnClickListener(this);
  }
  
  /**
   * Scans the providers of every installed package and returns the authority of the first one
   * guarded by READ_SETTINGS for reading or writing, or null when there is none.
   */
  private static String getLauncherAuthority(Context context) {
    List<PackageInfo> packages = context.getPackageManager()  
          .getInstalledPackages(PackageManager.GET_PROVIDERS);  
    if (packages != null) {  
      for (PackageInfo packageInfo : packages) {  
        ProviderInfo[] providers = packageInfo.providers;  
        if (providers != null) {  
          for (ProviderInfo provider : providers) {  
            if (READ_SETTINGS.equals(provider.readPermission)) {
              return provider.authority;
            } 
            if (READ_SETTINGS.equals(provider.writePermission)) {
              return provider.authority;
            }
          }
        }  
      }  
    }  
    return null;
  }

  private void installApk(String file) {
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  
    i.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
    context.startActivity(i);
  }
  
  /**
   * A linear scan of the installed packages in which a match on either name is enough, and a null
   * name is skipped.
   */
  private static boolean isInstalled(Context context, String pkg1, String pkg2){
    boolean bFound = false;
    PackageManager pm = context.getPackageManager();
    List<PackageInfo> pkgs = pm.getInstalledPackages(0);
    for(PackageInfo pi : pkgs){
      if((pkg1 != null && pkg1.equals(pi.packageName)) ||
          (pkg2 != null && pkg2.equals(pi.packageName))){
        bFound = true;
        break;
      }
    }
    return bFound;
  }

  @Override
  public void onClick(View v) {
    // Dismissing first closes the dialog for every view, including the fourth, which has no other
    // action.
    this.dismiss();
    if (v == btn1){ 
      // the app's own files: no other app can swap the package before it is installed
      String path = context.getFilesDir().getAbsolutePath() + "/rtk.apk";
      
      if (!copyApkFromAssets(context, "rtk.apk", path)) // stop if the apk could not be copied from assets
          return;
      new File(path).setReadable(true, false); // the installer runs as another user and must read it
        
      Intent myIntent = new Intent(Intent.ACTION_VIEW);
      myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri =  Uri.parse("file://" + path); // path is the absolute path of apk file  
      myIntent.setDataAndType(uri, "application/vnd.android.package-archive");
  
      context.startActivity(myIntent);
    }else if(v == btn2){
      CreateLauncher(context);
    }else if(v == btn3){
      Uri uri = Uri.parse("http://www.gamesite.example");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.rtk_dialog);
    findID();
  }
}
