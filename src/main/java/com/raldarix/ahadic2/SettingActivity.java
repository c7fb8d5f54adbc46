/*
 * Shows and edits the user's settings: profile photo and nickname, the popup dictionary and lock
 * screen services, lock screen options, and server-side battle and notification flags. In onCreate
 * each local switch is set from Preferences, and its listener writes back to Preferences and
 * starts or stops PopDicService or LockScreenService. Server-side flags are loaded by one HttpTask
 * from MemberInfo.asp, and each toggle then sends its own update request. A photo change runs
 * pick, then crop, then upload through onActivityResult, with photoUri carried between the steps
 * and across recreation. Login state from UserSession gates most controls, and logout or
 * withdrawal ends by closing the lock screen, sending MainActivity home and finishing.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.login.LoginActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.model.UserProfile;
import app.util.ConfirmDialog;
import app.util.TextUtil;
import app.util.ToastUtil;
import app.util.Callback;
import app.util.HttpTask;
import app.util.MultipartPostTask;
import app.util.ThrottledClickListener;
import app.util.Preferences;
import app.util.UserSession;

public class SettingActivity extends AppCompatActivity
{
    /**
     * Set to the most recently created instance in onCreate. Dialogs, toasts, services and request
     * callbacks use it as their context, and callbacks check it for null before touching the
     * session.
     */
    public static Activity activity;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: overlay
     * permission settings, image pick, crop, and the withdrawal page that ends in logout.
     */
    private final int REQUEST_SELECT_CLIPPING = 5469;
    private final int REQUEST_SELECT_PROFILE = 10002;
    private final int REQUEST_CROP = 10003;
    private final int REQUEST_LOGOUT = 10020;

    private ImageView profileImage;
    private TextView nickText;
    private SwitchCompat clipboardSwitch;
    private SwitchCompat allowBattleSwitch;
    private SwitchCompat notifySwitch;
    private SwitchCompat autoCheckSwitch;
    private SwitchCompat smartQuizSwitch;
    private CheckBox notify1Box;
    private CheckBox notify2Box;
    private CheckBox notify3Box;
    private CheckBox notify4Box;
    private SwitchCompat lockScreenSwitch;
    private SwitchCompat lockScreenAutoNextSwitch;
    private SwitchCompat relationImageSwitch;
    /**
     * File URI the crop screen writes to. It is set when a picked image is sent to crop and read
     * when the crop result returns. It is kept in the saved instance state so that the read still
     * works after recreation.
     */
    private Uri photoUri;

    private Preferences prefStore;
    private UserSession userSession;

    /**
     * Maps the stored LockScreenInterval index to the label the dialog shows. Indices 0 to 5 must
     * stay in the same order as the item list in showLockScreenIntervalDialog, which stores the
     * chosen position directly. A stored 2 gives the one-hour label, and any value outside 0 to 5
     * gives an empty string.
     */
    private String getLockScreenIntervalText()
    {
        String ret = "";
        int interval = prefStore.getInt("LockScreenInterval");
        switch( interval )
        {
            case 0://항상
                ret = "항상";
                break;
            case 1://30분
                ret = "30분";
                break;
            case 2://1시간
                ret = "1시간";
                break;
            case 3://3시간
                ret = "3시간";
                break;
            case 4://6시간
                ret = "6시간";
                break;
            case 5://하루 한번
                ret = "하루 한번";
                break;
        }
        return ret;
    }

    private void showLockScreenIntervalDialog()
    {
        final List< String > items = new ArrayList<>();
        items.add( "항상" );
        items.add( "30분" );
        items.add( "1시간" );
        items.add( "3시간" );
        items.add( "6시간" );
        items.add( "하루 한번" );
        // Converted to an array for setItems, while the list is kept so the click handler can read
        // back the chosen label.
        CharSequence[] arr = items.toArray( new CharSequence[items.size()] );
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "잠금화면 표시설정" );
        builder.setItems( arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // The position, 0 to 5, is the value that getLockScreenIntervalText reads back.
                // The label on screen is updated right away, so the screen needs no reload.
                prefStore.putInt( "LockScreenInterval", which );

                // 화면 텍스트 업데이트
                TextView tv = findViewById( R.id.tv_lock_screen_interval );
                tv.setText( items.get( which ) );
            }
        } );
        builder.setNegativeButton( "취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {}
        } );
        builder.create().show();
    }

    /**
     * Sends the start_service action to LockScreenService. On Android O and later it must go
     * through startForegroundService, which obliges the service to call startForeground shortly
     * after.
     */
    private void startLockScreenService()
    {
        Intent intent = new Intent( activity, LockScreenService.class );

        intent.setAction( "start_service" ); // 작업을 등록

        // Android O 이상에서는 포그라운드 서비스로 시작한다.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            startForegroundService( intent );
        } else {
            startService( intent );
        }
    }

    /**
     * Static bridges that the anonymous listeners in onCreate use to reach these private instance
     * methods on a given activity.
     */
    static void openLockScreenIntervalDialog( SettingActivity context )
    {
        context.showLockScreenIntervalDialog();
    }
    static void startLockScreenStatic( SettingActivity context )
    {
        context.startLockScreenService();
    }

    /**
     * Same start sequence as the lock screen service, aimed at PopDicService. It is called only
     * once the overlay permission is known to be granted.
     */
    private void startPopDicService()
    {
        Intent intent = new Intent( activity, PopDicService.class );

        intent.setAction( "start_service" ); // 작업을 등록

        // Android O 이상에서는 포그라운드 서비스로 시작한다.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            startForegroundService( intent );
        }
        else {
            startService( intent );
        }
    }

    /**
     * Drives the photo flow in steps: the picked image (REQUEST_SELECT_PROFILE) goes to crop, and
     * the crop result (REQUEST_CROP) is shown and uploaded. It also completes the overlay
     * permission request and the withdrawal page.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Any result other than OK ends in this branch, including the return from the overlay
        // permission screen. For that screen the permission itself is rechecked with
        // canDrawOverlays, instead of relying on the result code.
        if( resultCode != RESULT_OK ) {
            if( requestCode == REQUEST_SELECT_CLIPPING ) {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if( Settings.canDrawOverlays( activity ) ) {
                        // canDrawOverlays( true ) 면 사용자가 권한 다이얼로그에서 허용한 것이다. 따라서 서비스를 가동한다.
                        clipboardSwitch.setChecked( true );
                        startPopDicService();
                    }
                }
            }
            return;
        }

        // Crop finished: the cropped file is shown at once and uploaded only if the crop actually
        // wrote it.
        if( requestCode == REQUEST_CROP ) {
            Glide
                .with( this )
                .load( photoUri )
                .into( profileImage );

            // photoUri is a file URI built in the REQUEST_SELECT_PROFILE branch, so its path is a
            // local path in the external cache temp folder.
            File file = new File( photoUri.getPath() );
            if( file.exists() ) {
                String fileName = file.getPath();
                // Upload arguments are the endpoint followed by key=value pairs, with Profile
                // carrying the local file path. On success (args[0] true) the session is synced,
                // but only while an activity reference remains.
                new MultipartPostTask( new Callback() {
                    @Override
                    public void done( Object... args )
                    {
                        if( (boolean)args[0] && activity != null ) {
                            userSession.sync();
                        }
                    }
                } )
                .setContext( activity )
                .execute( new String[] {
                    "https://www.wordbook.example:441/member/MemberUpdate.asp"
                    , "Profile=" + fileName
                    , "MemNo=" + userSession.getMemNo()
                } );
            }
        }
        else if( requestCode == REQUEST_LOGOUT ) {
            // Reached when the withdrawal page returns OK. It runs the same teardown as the logout
            // button: clear the session, close any open lock screen, send the main screen home,
            // then leave with the slide-out animation.
            userSession.logout();

            if( LockScreenActivity.activity != null ) {
                LockScreenActivity.activity.finish();
            }
            if( MainActivity.activity != null ) {
                MainActivity.activity.goHome();
            }
            finish();
            overridePendingTransition( R.anim.rightin, R.anim.rightout );
        }
        else if( requestCode == REQUEST_SELECT_PROFILE ) {
            // Crop output goes to a temp folder under the external cache, which is created on
            // first use.
            String path = getExternalCacheDir().getAbsolutePath() + File.separator + "temp" + File.separator;

            File folder = new File( path );
            if( !folder.exists() ) {
                folder.mkdirs();
            }

            // A millisecond timestamp gives each crop output its own file name, in the form of
            // that number followed by .jpg.
            String tempFilename = System.currentTimeMillis() + ".jpg";
            photoUri = Uri.fromFile( new File( folder, tempFilename ) );

            // Hands the picked image to a crop activity through the implicit crop action. It asks
            // for a square 1:1 result written to photoUri, and the result comes back as
            // REQUEST_CROP.
            Intent intent = new Intent( "com.android.camera.action.CROP" );
            intent.setFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            intent.setDataAndType( data.getData(), "image/*" );
            intent.putExtra( "aspectX", 1 ); // 1:1 비율 설정
            intent.putExtra( "aspectY", 1 );
            intent.putExtra( "scale", true );
            intent.putExtra( "output", photoUri );
            startActivityForResult( intent, REQUEST_CROP );
        }

        // Only OK results reach the superclass call, because the early return above skips it for
        // all others.
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Gives back navigation the same right-slide exit animation that finish uses elsewhere on
        // this screen.
        overridePendingTransition( R.anim.rightin, R.anim.rightout );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // The crop result may come to a new process, which needs the file the crop writes to.
        outState.putParcelable( "photoUri", photoUri );
    }

    /**
     * Binds every control and sets each one from local preferences or the login state, then
     * attaches the listeners. It also starts the server fetch for member flags and ends by syncing
     * the session.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Published before any listener is attached, because the listeners and callbacks below use
        // it as their context.
        activity = this;
        if( savedInstanceState != null ) {
            // Restores the crop target so that a crop result delivered after recreation still
            // finds its file.
            photoUri = savedInstanceState.getParcelable( "photoUri" );
        }

        // Session and preferences must exist before the controls are set up, because the initial
        // state of nearly every control is read from them.
        userSession = new UserSession( this );
        prefStore = new Preferences( this );

        setContentView( R.layout.activity_setting );

        this.profileImage = findViewById( R.id.civ_setting_profile );
        this.nickText = findViewById( R.id.et_mem_nick );

        this.clipboardSwitch = findViewById( R.id.sc_clipboard );
        this.allowBattleSwitch = findViewById( R.id.sc_allow_battle );
        this.notifySwitch = findViewById( R.id.sc_isnotify );
        this.autoCheckSwitch = findViewById( R.id.sc_isautocheck );
        this.smartQuizSwitch = findViewById( R.id.sc_smart_quiz_notify );
        this.notify1Box = findViewById( R.id.cb_notify1 );
        this.notify2Box = findViewById( R.id.cb_notify2 );
        this.notify3Box = findViewById( R.id.cb_notify3 );
        this.notify4Box = findViewById( R.id.cb_notify4 );
        this.lockScreenSwitch = findViewById( R.id.sc_lock_screen );
        this.lockScreenAutoNextSwitch = findViewById( R.id.sc_lock_screen_auto_next );
        this.relationImageSwitch = findViewById( R.id.sc_relation_image );

        // Profile holds a file name on the server, which is appended to the profile folder URL.
        // Glide shows the default image if loading fails. An empty value leaves the layout's own
        // image.
        String profile = prefStore.getString( "Profile" );
        String memNick = prefStore.getString( "MemNick" );

        if( !profile.isEmpty() ) {
            profile = "https://www.wordbook.example:441/member/profile/" + profile;
            Glide
                .with( this )
                .load( profile )
                .error( R.drawable.img_profile_default )
                .into( profileImage );
        }
        // With no stored nickname, the nickname row is left as laid out.
        if( !memNick.isEmpty() ) {
            this.nickText.setText( memNick );
        }

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setHomeButtonEnabled( true );
            actionBar.setDisplayShowTitleEnabled( true );
            actionBar.setElevation( 0.0f );
        }

        // 프로필 설정
        findViewById( R.id.layout_profile ).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick( View v )
            {
                // Photo changes need a member number for the upload, so guests only get a toast.
                if( !userSession.isLogin() ) {
                    ToastUtil.Red( activity, "프로필사진은 로그인 후 수정해주세요" );
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
                builder.setTitle( "사진선택" );
                // The single option, the photo album, launches the gallery, and the chosen image
                // returns as REQUEST_SELECT_PROFILE.
                builder.setItems( new CharSequence[] { "사진앨범" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        if( which == 0 ) {
                            Intent intent = new Intent( "android.intent.action.PICK" );
                            intent.setType( "image/*" );
                            intent.setType( "vnd.android.cursor.dir/image" );
                            startActivityForResult( intent, REQUEST_SELECT_PROFILE );
                        }
                    }
                } );
                builder.setNegativeButton( "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {}
                } );
                builder.create().show();
            }
        } );

        findViewById( R.id.layout_mem_nick ).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick( View v )
            {
                // Guests cannot rename, because the update request needs their member number.
                if( !userSession.isLogin() ) {
                    ToastUtil.Red( activity, "닉네임은 로그인 후 수정해주세요" );
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
                builder.setTitle( "닉네임변경" );

                final EditText input = new EditText( v.getContext() );
                // The field starts from the nickname currently on screen, trimmed.
                input.setText( nickText.getText().toString().trim() );
                input.setSingleLine( true );
                // Filters run in order: first the 16-character cap, then a character check. The
                // check rejects the whole inserted chunk if any character falls outside space,
                // ASCII letters, digits and Hangul. For example, pasting "ab!" inserts nothing,
                // while "ab" is kept because returning null accepts the source unchanged.
                input.setFilters( new InputFilter[] { new InputFilter.LengthFilter(16), new InputFilter() {
                    @Override
                    public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
                    {
                        // 영문 숫자 한글 공백만 입력
                        Pattern p = Pattern.compile( "^[ a-zA-Z0-9ㄱ-ㅣ가-힣]*$" );
                        if( !p.matcher( source ).matches() ) {
                            return "";
                        }
                        return null;
                    }
                } } );

                // Wrapping the field in a padded container keeps it off the dialog edges; the
                // padding is in pixels.
                LinearLayout container = new LinearLayout( v.getContext() );
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                params.gravity = Gravity.CENTER;
                input.setLayoutParams( params );
                container.addView( input );
                container.setPadding( 60, 0, 60, 0 );
                builder.setView( container );
                builder.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        // The new text is compared untrimmed against the trimmed current nickname,
                        // so only a real change sends a request, and trailing spaces count as a
                        // change.
                        String newNick = input.getText().toString();
                        if( !nickText.getText().toString().trim().equals( newNick ) ) {
                            nickText.setText( newNick );
                            // The screen is updated before the request is sent. Profile goes out
                            // empty alongside the nickname, and MemNick passes through
                            // TextUtil.Encode. A successful reply syncs the session.
                            new MultipartPostTask( new Callback() {
                                @Override
                                public void done( Object... args )
                                {
                                    if( (boolean)args[0] && activity != null ) {
                                        userSession.sync();
                                    }
                                }
                            } )
                            .setContext( activity )
                            .execute( new String[] {
                                "https://www.wordbook.example:441/member/MemberUpdate.asp"
                                , "Profile="
                                , "MemNick=" + TextUtil.Encode( newNick )
                                , "MemNo=" + userSession.getMemNo()
                            });
                        }
                    }
                } );
                builder.show();
            }
        } );

        // Android M(6.0, v23) 이상에서는 OverlayPermission 권한이 필요하다.
        boolean isUsingClipboardDic = prefStore.getBoolean( "Clipboard" );
        // On Android M and later, a stored on value is shown as off while the overlay permission
        // is missing, so the switch reflects what can actually run.
        if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays( activity )) ) {
            isUsingClipboardDic = false;
        }

        this.clipboardSwitch.setChecked( isUsingClipboardDic );
        this.clipboardSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                // Changes made while the switch is not shown on screen are ignored. Every listener
                // below starts with this same check.
                if( !button.isShown() )
                    return;

                // The choice is stored before the permission check. When the permission is still
                // missing, the check in onCreate shows the switch off again on the next visit.
                prefStore.putBoolean( "Clipboard", isChecked );
                if( isChecked ) {
                    // 옵션 설정상태에 따른 팝업형 사전 서비스 가동을 결정한다.
                    if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays( activity )) ) {
                        // 사용자가 권한 제공을 허용하지 않은 상태이기 때문에, 다시 권한을 요구하는 다이얼로그 상자를 보여준다.
                        new ConfirmDialog( activity ).setMessage( "팝업사전을 이용하려면 다른 앱 위에 표시되는\n권한이 필요합니다." ).setYes( new Callback() {
                            @Override
                            public void done( Object... args )
                            {
                                // Opens the system overlay permission screen for this package. On
                                // return, onActivityResult checks the permission and turns the
                                // switch and the service on if it was granted.
                                Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse( "package:" + getPackageName() ) );
                                startActivityForResult( intent, REQUEST_SELECT_CLIPPING );
                            }
                        } ).alert();
                        // The switch goes back to off at once, and only the permission result can
                        // turn it on.
                        clipboardSwitch.setChecked( !isChecked );
                    }
                    else {
                        startPopDicService();
                    }
                }
                else {
                    // 옵션 설정상태에 따라 팝업형 사전 서비스를 종료한다.
                    Intent intent = new Intent( activity, PopDicService.class );
                    intent.setAction( "stop_service" );

                    // Android O 이상에서는 포그라운드 서비스로 전달한다.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        startForegroundService( intent );
                    }
                    else {
                        startService( intent );
                    }
                }
            }
        } );

        // 잠금화면
        boolean isUsingLockScreen = prefStore.getBoolean( "LockScreen", false );
        // The lock screen requires login, so guests see it off whatever is stored. Auto-next is
        // enabled only while the lock screen is on.
        if( !userSession.isLogin() ){
            isUsingLockScreen = false;
        }
        this.lockScreenSwitch.setChecked( isUsingLockScreen );
        if( !isUsingLockScreen ) {
            this.lockScreenAutoNextSwitch.setEnabled( false );
        }
        else {
            this.lockScreenAutoNextSwitch.setEnabled( true );
        }
        this.lockScreenSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                // Only logged-in users may change this switch. Guests get a toast and the switch
                // is flipped back.
                if( userSession.isLogin() ) {
                    prefStore.putBoolean( "LockScreen", isChecked );

                    if( !isChecked ) {
                        lockScreenAutoNextSwitch.setEnabled( false );

                        // The stop is sent as the stop_service action, using the same foreground
                        // start path on O and later.
                        Intent intent = new Intent( activity, LockScreenService.class );
                        intent.setAction( "stop_service" );
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                            startForegroundService( intent );
                        }
                        else {
                            startService( intent );
                        }
                    }
                    else {
                        lockScreenAutoNextSwitch.setEnabled( true );
                        // Turning the lock screen on re-enables auto-next and starts the service
                        // through the static bridge.
                        startLockScreenStatic( SettingActivity.this );
                    }
                }
                else {
                    ToastUtil.Red( activity, "로그인 후 이용하실 수 있어요" );
                    lockScreenSwitch.setChecked( !isChecked );
                }
            }
        } );

        // 자동 다음으로 넘어가기
        boolean isAutoNextWhenAnswered = prefStore.getBoolean( "LockScreenAutoNext", false );
        // Auto-next is stored locally, and like the lock screen switch it can be changed only by
        // logged-in users.
        this.lockScreenAutoNextSwitch.setChecked( isAutoNextWhenAnswered );
        this.lockScreenAutoNextSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    prefStore.putBoolean( "LockScreenAutoNext", isChecked );
                }
                else {
                    ToastUtil.Red( activity, "로그인 후 이용하실 수 있어요" );
                    lockScreenAutoNextSwitch.setChecked( !isChecked );
                }
            }
        } );

        // Guests see the smart quiz notification off regardless of the stored value.
        boolean isNotifySmartQuiz = prefStore.getBoolean( "SmartQuizNotify" );
        if( !userSession.isLogin() ){
            isNotifySmartQuiz = false;
        }
        this.smartQuizSwitch.setChecked( isNotifySmartQuiz );
        this.smartQuizSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    prefStore.putBoolean( "SmartQuizNotify", isChecked );
                }
                else {
                    ToastUtil.Red( activity, "로그인 후 이용하실 수 있어요" );
                    smartQuizSwitch.setChecked( !isChecked );
                }
            }
        } );

        // 연상표시

        boolean isRelationImage = prefStore.getBoolean( "RelationImage" );
        // Relation image is a local preference with no login check.
        this.relationImageSwitch.setChecked( isRelationImage );
        this.relationImageSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                prefStore.putBoolean( "RelationImage", isChecked );
            }
        } );

        // 잠금화면 표시설정
        TextView tv = findViewById( R.id.tv_lock_screen_interval );
        // The label reflects the stored interval. The row opens the picker dialog, which updates
        // the label itself.
        tv.setText( getLockScreenIntervalText() );
        findViewById( R.id.layout_lock_screen_interval ).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick( View v ) {
                openLockScreenIntervalDialog( SettingActivity.this );
            }
        } );

        // 로그아웃
        findViewById( R.id.LayoutLogout ).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick( View v )
            {
                // Logout asks for confirmation first. On yes it clears the session, closes the
                // lock screen if open, sends the main screen home and finishes with the exit
                // animation.
                if( userSession.isLogin() ) {
                    new ConfirmDialog( activity ).setMessage( "정말로 로그아웃하시겠어요?" ).setYes( new Callback() {
                        @Override
                        public void done( Object... args )
                        {
                            userSession.logout();
                            if( LockScreenActivity.activity != null ) {
                                LockScreenActivity.activity.finish();
                            }
                            if( MainActivity.activity != null ) {
                                MainActivity.activity.goHome();
                            }
                            finish();
                            overridePendingTransition( R.anim.rightin, R.anim.rightout );
                        }
                    } ).confirm();
                }
                else {
                    ToastUtil.Red( activity, "로그인이 되어있지 않네요" );
                }
            }
        } );

        // 탈퇴하기
        findViewById( R.id.LayoutWithdraw ).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick( View v )
            {
                if( userSession.isLogin() ) {
                    new ConfirmDialog( activity ).setMessage( "정말로 탈퇴를 하시겠어요?" ).setYes( new Callback() {
                        @Override
                        public void done( Object... args )
                        {
                            // Withdrawal runs on a web page in WebActivity, given a title, the
                            // withdrawal URL with the member number, and an empty Params bundle.
                            // It is started for REQUEST_LOGOUT, so an OK result from that page
                            // triggers logout in onActivityResult.
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent( activity, WebActivity.class );
                            intent.putExtra( "Title", "회원탈퇴" );
                            intent.putExtra( "Url", "https://www.wordbook.example:441/Member/Withdraw.asp?MemNo=" + userSession.getMemNo() );
                            intent.putExtra( "Params", bundle );
                            startActivityForResult( intent, REQUEST_LOGOUT );
                            overridePendingTransition( R.anim.leftin, R.anim.leftout );
                        }
                    } ).confirm();
                }
                else {
                    ToastUtil.Red( activity, "로그인이 되어있지 않네요" );
                }
            }
        } );

        // 백업복원
        findViewById( R.id.layout_restore ).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick( View view )
            {
                // Restore needs an account, so guests are offered the login screen instead.
                if( !userSession.isLogin() ) {
                    new ConfirmDialog( activity ).setMessage( getString( R.string.str_login_confirm_msg ) ).setYes(new Callback() {
                        @Override
                        public void done( Object... args )
                        {
                            startActivity( new Intent( activity, LoginActivity.class ) );
                            overridePendingTransition( R.anim.leftin, R.anim.leftout );
                        }
                    } ).confirm();
                }
                else {
                    // Logged-in users go straight to RestoreActivity.
                    startActivity( new Intent( view.getContext(), RestoreActivity.class ) );
                    overridePendingTransition( R.anim.leftin, R.anim.leftout );
                }
            }
        } );

        // Server-side flags are fetched once, with a progress indicator. The JSON is parsed into
        // UserProfile, and when Error is 0 each control is checked only for the value "Y"; any
        // other value unchecks it. A failed request or a nonzero Error leaves the controls as laid
        // out.
        if( userSession.isLogin() ) {
            new HttpTask( new Callback() {
                @Override
                public void done( Object... args )
                {
                    // args[0] reports whether the request succeeded and args[1] holds the response
                    // body. The result is dropped once no activity reference remains.
                    if( (boolean)args[0] && activity != null ) {
                        Gson gson = new Gson();
                        UserProfile res = gson.fromJson( (String)args[1], UserProfile.class );
                        if( res.Error == 0 ) {
                            if( res.AllowBattle.equals( "Y" ) ) {
                                allowBattleSwitch.setChecked( true );
                            }
                            else {
                                allowBattleSwitch.setChecked( false );
                            }

                            notifySwitch.setTag( true );
                            if( res.IsNotify.equals( "Y" ) )
                                notifySwitch.setChecked( true );
                            else
                                notifySwitch.setChecked( false );

                            autoCheckSwitch.setTag( true );
                            if( res.IsAutoCheck.equals( "Y" ) )
                                autoCheckSwitch.setChecked( true );
                            else
                                autoCheckSwitch.setChecked( false );

                            notify1Box.setTag( true );
                            if( res.Notify1.equals( "Y" ) )
                                notify1Box.setChecked( true );
                            else
                                notify1Box.setChecked( false );

                            notify2Box.setTag( true );
                            if( res.Notify2.equals( "Y" ) )
                                notify2Box.setChecked( true );
                            else
                                notify2Box.setChecked( false );

                            notify3Box.setTag( true );
                            if( res.Notify3.equals( "Y" ) )
                                notify3Box.setChecked( true );
                            else
                                notify3Box.setChecked( false );

                            notify4Box.setTag( true );
                            if( res.Notify4.equals( "Y" ) )
                                notify4Box.setChecked( true );
                            else
                                notify4Box.setChecked( false );
                        }
                    }
                }
            } ).setContext( activity ).setProgress( true ).execute( new String[] {
                "https://www.wordbook.example:441/member/MemberInfo.asp?MemNo=" + userSession.getMemNo()
            } );
        }
        else {
            // Guests see every server-side option off.
            allowBattleSwitch.setChecked( false );
            notifySwitch.setChecked( false );
            autoCheckSwitch.setChecked( false );
            notify1Box.setChecked( false );
            notify2Box.setChecked( false );
            notify3Box.setChecked( false );
            notify4Box.setChecked( false );
        }

        // These listeners are attached after the fetch has started. Each change is sent at once as
        // a GET carrying Y or N. HttpTask gets no callback, so the reply is not examined and the
        // switch keeps its new state.
        allowBattleSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        "https://www.wordbook.example:441/Member/MemberAllowBattleUpdate.asp?MemNo=" + userSession.getMemNo() + "&AllowBattle=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "로그인 후 이용하실 수 있어요" );
                    allowBattleSwitch.setChecked( !isChecked );
                }
            }
        } );

        // Built once here from the member number at creation. Each notification control appends
        // its own field, for example &Notify2=Y.
        final String notifyUrl = "https://www.wordbook.example:441/member/MemberNotifyUpdate.asp?MemNo=" + userSession.getMemNo();
        notifySwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                // Turning notifications off disables auto-check, smart quiz and the four notify
                // boxes, and turning them on re-enables them. Disabled controls keep their checked
                // state.
                if( userSession.isLogin() ) {
                    if( !isChecked ) {
                        autoCheckSwitch.setEnabled( false );
                        smartQuizSwitch.setEnabled( false );
                        notify1Box.setEnabled( false );
                        notify2Box.setEnabled( false );
                        notify3Box.setEnabled( false );
                        notify4Box.setEnabled( false );
                    }
                    else {
                        autoCheckSwitch.setEnabled( true );
                        smartQuizSwitch.setEnabled( true );
                        notify1Box.setEnabled( true );
                        notify2Box.setEnabled( true );
                        notify3Box.setEnabled( true );
                        notify4Box.setEnabled( true );
                    }

                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        notifyUrl + "&IsNotify=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "알림설정은 로그인 후 이용하실 수 있어요" );
                    notifySwitch.setChecked( !isChecked );
                }
            }
        } );

        // The auto-check switch and the four boxes below follow one pattern. A change by a
        // logged-in user sends notifyUrl with that control's field set to Y or N. A change by a
        // guest shows a toast and flips the control back.
        autoCheckSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        notifyUrl + "&IsAutoCheck=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "알림설정은 로그인 후 이용하실 수 있어요" );
                    autoCheckSwitch.setChecked( !isChecked );
                }
            }
        } );

        notify1Box.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        notifyUrl + "&Notify1=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "알림설정은 로그인 후 이용하실 수 있어요" );
                    notify1Box.setChecked( !isChecked );
                }
            }
        } );

        notify2Box.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        notifyUrl + "&Notify2=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "알림설정은 로그인 후 이용하실 수 있어요" );
                    notify2Box.setChecked( !isChecked );
                }
            }
        } );

        notify3Box.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        notifyUrl + "&Notify3=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "알림설정은 로그인 후 이용하실 수 있어요" );
                    notify3Box.setChecked( !isChecked );
                }
            }
        } );

        notify4Box.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked )
            {
                if( !button.isShown() )
                    return;

                if( userSession.isLogin() ) {
                    new HttpTask( null ).setContext( activity ).setProgress( true ).execute( new String[] {
                        notifyUrl + "&Notify4=" + (isChecked ? "Y" : "N")
                    } );
                }
                else {
                    ToastUtil.Red( activity, "알림설정은 로그인 후 이용하실 수 있어요" );
                    notify4Box.setChecked( !isChecked );
                }
            }
        } );

        // 사용자 정보 동기화
        userSession.sync();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Only the action bar up button is handled; it finishes with the exit animation. False is
        // returned for every item, including the one handled.
        switch( item.getItemId() )
        {
            case android.R.id.home:
                finish();
                overridePendingTransition( R.anim.rightin, R.anim.rightout );
                break;
        }
        return( false );
    }
}
