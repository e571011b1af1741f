/*
 * Shows saved sound-level history records in a list and shares a record's audio file through the
 * system share chooser. Records are read from MyDB once during onCreate, and each stored JSON
 * string is decoded with Gson into a History that carries its database id; the list is then handed
 * to HistoryAdapter. A share tap saves the file path in mPath and, on Android 6.0 and later, asks
 * for storage access when neither read nor write is held. onRequestPermissionsResult, the settings
 * round trip in onActivityResult and the explanatory dialogs all resume sharing from that saved
 * mPath. Leaving the activity stops any audio the adapter is playing.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.app.BaseActivity;
import cn.fenvaro.tools.soundmeter.db.MyDB;
import cn.fenvaro.tools.soundmeter.models.History;
import cn.fenvaro.tools.soundmeter.models.HistoryModel;
import cn.fenvaro.tools.soundmeter.utils.CustomDialog;
import cn.fenvaro.tools.soundmeter.utils.CustomDialogListener;
import cn.fenvaro.tools.soundmeter.utils.ShareListener;
import cn.fenvaro.tools.soundmeter.utils.ToastUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Filled by initDatas before the adapter is built; the adapter keeps this same list instance,
     * so its deletions and title edits change this list directly.
     */
    List<History> historyList = new ArrayList<>();
    HistoryAdapter historyAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // The status and navigation bar colors are set only from Lollipop on; the light-bar flags
        // ask the system to draw dark icons over the light bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        initViews();
    }
    private void initDatas()
    {
        Gson gson=new Gson();
        // An empty database gives an empty list and an empty screen.
        List<HistoryModel> historyModels= MyDB.getInstance(this).getHistoryModels();
        for(HistoryModel m:historyModels)
        {
            History history=gson.fromJson(m.getHistoryJson(),History.class);
            // The id comes from the database row, not from the JSON, so later deletes and title
            // updates in the adapter hit the right row.
            history.setId(m.getId());
            historyList.add(history);
        }
    }
    private void initViews()
    {
        // Data is loaded before the adapter is attached, so the first layout already shows every
        // row without any notify call.
        initDatas();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.history));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(this,historyList, new ShareListener() {
            @Override
            public void OnClick(View view, String mPath) {
                // The path is kept on the activity so the permission and settings callbacks, which
                // get no path, can finish the same share later.
                HistoryActivity.this.mPath=mPath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writePermission = ActivityCompat.checkSelfPermission(HistoryActivity.this, PERMISSIONS_STORAGE[1]);
                    int readPermission = ActivityCompat.checkSelfPermission(HistoryActivity.this, PERMISSIONS_STORAGE[0]);
                    // A request is made only when both permissions are missing, since holding
                    // either one is treated as enough; otherwise the file is shared at once.
                    if ((writePermission != PackageManager.PERMISSION_GRANTED) && (readPermission != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(HistoryActivity.this, PERMISSIONS_STORAGE, PERMISSION_REQUEST_CODE);
                    }else {
                        OnShare(getAudioContentUri(new File(mPath)));
                    }
                }else {
                    OnShare(getAudioContentUri(new File(mPath)));
                }
            }
        });
        recyclerView.setAdapter(historyAdapter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(historyAdapter!=null)
            historyAdapter.stopPlayback();
    }
    public Uri getAudioContentUri(File audioFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[1]);
            int readPermission = ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]);
            if ((writePermission != PackageManager.PERMISSION_GRANTED) && (readPermission != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSION_REQUEST_CODE);
                return null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授權
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", audioFile);
        } else {
            return Uri.fromFile(audioFile);
        }
    }
    public void OnShare(Uri uri) {
        shareFile(uri);
    }
    /**
     * Opens the system chooser with the audio attached as EXTRA_STREAM; the read-grant flag lets
     * the chosen app open the content URI.
     */
    public void shareFile(Uri uri) {
        if(uri!=null){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }else {
            ToastUtils.show(this,getString(R.string.share_not));
        }


    }
    /**
     * Null until the first share tap; onActivityResult and onRequestPermissionsResult read it to
     * resume that share.
     */
    private String mPath;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean isAllGranted = true;
                // Either storage permission is enough to share, so a denial only counts while
                // neither is held.
                boolean isOneHeld = ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]) == PackageManager.PERMISSION_GRANTED;
                // When either permission is already held, the loop is skipped and isAllGranted
                // stays true. An empty grantResults array, as when the request is interrupted,
                // also leaves it true. The break after the first denial means at most one dialog
                // is shown.
                for (int i = 0; i < grantResults.length && !isOneHeld; i++)
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                        // A denial with no rationale to show means the user chose not to be asked
                        // again, so only the system settings screen can grant access now.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[i])) {
                            // 缺少权限东西，玩家选择拒绝且禁止再次提示
                            // 这里需要弹出dialog来进行解释
                            new CustomDialog(this, R.style.MyCustomDialog, getString(R.string.dlg_cancel), getString(R.string.hint), getString(R.string.permission), getString(R.string.Apply),  R.mipmap.logo2, new CustomDialogListener() {

                                @Override
                                public void OnClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.negativeButton:
                                            // Opens this app's details page in system settings;
                                            // returning from it lands in onActivityResult with
                                            // REQUEST_PRE_SET.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, REQUEST_PRE_SET);
                                            break;
                                        case R.id.positiveButton:
                                            finish();
                                            break;
                                    }

                                }
                            }).show();
                        } else {
                            // 缺少权限东西,一般情况弹出Dialog
                            showDialog(getString(R.string.dlg_cancel));
                        }
                        break;
                    }

                // The share is retried through getAudioContentUri, which checks the permissions
                // again before building the URI.
                if (isAllGranted) {
                    if(mPath!=null){
                        OnShare(getAudioContentUri(new File(mPath)));
                    }

                }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, permission is requested again if both are still missing,
        // otherwise the saved path is shared; below Android 6.0 nothing happens.
        switch (requestCode) {
            case  REQUEST_PRE_SET:
                // 缺少权限东西,重新申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writePermission = ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[1]);
                    int readPermission = ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]);
                    if ((writePermission != PackageManager.PERMISSION_GRANTED) && (readPermission != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSION_REQUEST_CODE);
                    } else {
                        OnShare(getAudioContentUri(new File(mPath)));
                    }
                }
                break;
        }
    }
    /**
     * The dialog cannot be dismissed by back or by an outside tap, so the user must pick a button.
     * The negative button asks again only if neither permission is held, and the positive button
     * closes the activity.
     */
    private void showDialog(String text) {
        CustomDialog customDialog = new CustomDialog(this, R.style.MyCustomDialog, text, getString(R.string.hint), getString(R.string.permission), getString(R.string.Apply), R.mipmap.logo2, new CustomDialogListener() {

            @Override
            public void OnClick(View view) {
                switch (view.getId()) {
                    case R.id.negativeButton:
                        int writePermission = ActivityCompat.checkSelfPermission(HistoryActivity.this, PERMISSIONS_STORAGE[1]);
                        int readPermission = ActivityCompat.checkSelfPermission(HistoryActivity.this, PERMISSIONS_STORAGE[0]);
                        if ((readPermission != PackageManager.PERMISSION_GRANTED) && (writePermission != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(HistoryActivity.this, PERMISSIONS_STORAGE, PERMISSION_REQUEST_CODE);
                        }
                        break;
                    case R.id.positiveButton:
                        finish();
                        break;
                }

            }
        });
        customDialog.setCancelable(false);
        customDialog.show();
    }
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Index 0 is read and index 1 is write; every check in this class picks them out by these
     * indexes.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Tags the settings-screen round trip so onActivityResult can tell it apart.
     */
    private final int REQUEST_PRE_SET = 0x0101;
}
