/*
 * Shows one alarm mode, picked by the "activity" extra ("charging", "donttouch" or
 * "fullbatterybtn"), and lets the user arm or disarm it with a single toggle. Arming starts the
 * matching service; for "donttouch" it first runs a countdown from 4 to 0 and then starts
 * ShakeService. Disarming stops the service directly when the lock mode is 0; otherwise it opens
 * DCC with the mode. A local broadcast, or ShakeService.alarmPlaying at onStart, starts a static
 * loop that swaps the alarm image every 300 ms until stopBlinking cancels it and redraws the
 * theme. A theme index from 0 to 3, stored in AppPreferences, picks every drawable and colour.
 * With the "Finger" unlock method, a finished countdown starts fingerprint authentication through
 * CipherSession, and a match disarms the screen.
 */
package com.brirora.alarmdonttouchmyphone;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.brirora.alarmdonttouchmyphone.fragments.SecurityFragment;
import com.brirora.alarmdonttouchmyphone.newcode.services.ShakeService;
import com.brirora.alarmdonttouchmyphone.services.ChargingService;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import adapters.ThemeAdapter;
import battery.FullBatteryService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import common.PinState;
import fingerprint.FingerprintHandler;
import prefs.AppPreferences;

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,FingerprintHandler.Callback {
	MediaPlayer mediaPlayer;
	RelativeLayout mainLayout;
	Intent motionIntent;
	/**
	 * Guards startBlinking so that only one blink loop is queued at a time; stopBlinking clears it
	 * so a later alarm can start a new loop.
	 */
	public static boolean isBlinking = false;
	/**
	 * When true, the next blink tick returns without drawing or reposting, which ends the loop.
	 */
	public static boolean blinkCancelled = false;
	/**
	 * Static so the static startBlinking and the instance method stopBlinking share it;
	 * stopBlinking removes everything queued on whichever handler this field holds at that moment.
	 */
	public static Handler blinkHandler;
	/**
	 * Points at the most recently created screen; onCreate sets it.
	 */
	public static MainActivity instance;
	/**
	 * When true, a tick still draws its frame but does not reschedule, so the image stays on that
	 * last frame.
	 */
	public static boolean blinkFinished = false;
	/**
	 * Chooses the frame the next tick draws: true draws the flash drawable, false the plain one.
	 */
	public static boolean blinkOn;
	/**
	 * Static so the static blink runnable can reach the view; onCreate assigns it, so blinking
	 * needs a created screen.
	 */
	public static ImageView alarmImage;
	/**
	 * Last ringtone the picker returned; its string form is also stored through AppPreferences.
	 */
	static Uri pickedRingtoneUri;
	/**
	 * 0 is red, 1 blue, 2 purple, 3 crimson. Code rereads it from preferences before each use, and
	 * a value outside 0 to 3 matches no branch, so nothing is redrawn.
	 */
	static int themeIndex;
	/**
	 * Created in onCreate; startBlinking and stopBlinking read it, so both need onCreate to have
	 * run.
	 */
	static AppPreferences preferences;
	/**
	 * Request code passed with the notification permission request; the constructor sets it to
	 * 112.
	 */
	final int notificationRequestCode;
	TextView countdownText, statusText, titleText;
	ToggleButton toggleButton;
	FingerprintHandler fingerprintHandler;
	protected SharedPreferences sharedPreferences;
	ImageView securityButton, ringtoneButton, themeButton, backButton;
	/**
	 * Which alarm this screen controls. Each branch in onCheckedChanged compares against it, so
	 * null or any other value arms and disarms nothing.
	 */
	String mode;
	/**
	 * Kept so that onDestroy can unregister the same receiver instance that registerAlarmReceiver
	 * created.
	 */
	BroadcastReceiver alarmReceiver;

	/**
	 * Starts a self-reposting loop: the first tick runs after 300 ms, draws the flash or plain
	 * alarm image for the current theme, flips blinkOn and posts itself again 300 ms later. The
	 * image therefore alternates about three times a second until a flag or stopBlinking ends it.
	 */
	public static void startBlinking() {
		// A second call while a loop runs would queue a second loop on a new handler, which
		// stopBlinking could then miss.
		if (isBlinking) {
			return;
		}
		isBlinking = true;
		// A no-argument Handler binds to the calling thread's looper, so callers must be on a
		// looper thread such as the UI thread.
		blinkHandler = new Handler();
		themeIndex = preferences.getThemeIndex();

		blinkHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked before drawing, so a cancelled loop leaves the image as it is.
				if (blinkCancelled) {
					return;
				}
				// The runnable reads the static themeIndex at every tick, so a later reassignment
				// elsewhere changes the colour of the next frame.
				if (blinkOn) {
					if (themeIndex == 0) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_flash_red);
					}
					if (themeIndex == 1) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_flash_blue);
					}
					if (themeIndex == 2) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_flash_purple);
					}
					if (themeIndex == 3) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_flash_crimson);
					}
				} else {
					if (themeIndex == 0) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_red);
					}
					if (themeIndex == 1) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_blue);
					}
					if (themeIndex == 2) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_purple);
					}
					if (themeIndex == 3) {
						MainActivity.alarmImage.setImageResource(R.drawable.alarm_crimson);
					}
				}

				// Checked after drawing, so the final frame stays visible.
				if (blinkFinished) {
					return;
				}
				// Flipping before reposting makes the next tick draw the other frame; for example
				// on, off, on at 300, 600 and 900 ms.
				blinkOn = !blinkOn;
				blinkHandler.postDelayed(this, 300);
			}
		}, 300);
	}

	/**
	 * The final request code must be assigned here because it has no initializer.
	 */
	public MainActivity() {
		notificationRequestCode = 112;
	}

	/**
	 * Returning true consumes key-down presses of both volume keys, so the default handling that
	 * changes the volume never sees them while this screen has focus. Key-up events and all other
	 * keys go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Arms only while isCharging reports charging or full. It draws the toggle on in the theme
	 * colour and starts ChargingService. Without a charger it shows a toast and reverts the
	 * toggle, and the caller then stores the toggle's unchecked state.
	 */
	private void startChargingAlarm() {
		if (isCharging()) {
			themeIndex = preferences.getThemeIndex();
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_crimson);
			}
			// onCheckedChanged stops ChargingService just before this call, so re-arming replaces
			// the service instead of starting it twice.
			startService(new Intent(this, ChargingService.class));
		} else {
			Toast.makeText(this, "Plug the charger", Toast.LENGTH_SHORT).show();
			uncheckUnarmedToggle();
		}
	}

	/**
	 * Works like startChargingAlarm but also marks "fullbatterybtn" enabled before starting
	 * FullBatteryService. When there is no charger, nothing is stored here, and the caller stores
	 * the reverted unchecked state instead.
	 */
	private void startFullBatteryAlarm() {
		if (isCharging()) {
			themeIndex = preferences.getThemeIndex();
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_crimson);
			}
			// Stored before the caller's stopBlinking runs, because stopBlinking redraws the
			// toggle from this flag.
			preferences.setEnabled("fullbatterybtn", true);
			startService(new Intent(this, FullBatteryService.class));
		} else {
			Toast.makeText(this, "Plug the charger", Toast.LENGTH_SHORT).show();
			uncheckUnarmedToggle();
		}
	}

	/**
	 * Nothing was armed, so the toggle goes back off without its listener, which would ask for the
	 * PIN. stopBlinking then reapplies the theme, which draws the toggle off.
	 */
	private void uncheckUnarmedToggle() {
		toggleButton.setOnCheckedChangeListener(null);
		toggleButton.setChecked(false);
		toggleButton.setOnCheckedChangeListener(this);
		stopBlinking();
	}

	private void stopFullBatteryService() {
		stopService(new Intent(this, FullBatteryService.class));
	}

	private void stopChargingService() {
		stopService(new Intent(this, ChargingService.class));
	}

	/**
	 * Prepares fingerprint authentication. It gets the AndroidKeyStore, an AES key generator and
	 * an AES/CBC/PKCS7 cipher, and any failure there throws a RuntimeException. It then checks for
	 * a secure lock screen, the fingerprint permission and an enrolled fingerprint; if one is
	 * missing it shows a toast and returns before any key or new FingerprintHandler is made.
	 * Otherwise it creates two keys and a handler that reports to the given callback.
	 */
	protected void initFingerprint(final FingerprintHandler.Callback callback) {
		try {
			this.keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (KeyStoreException e) {
			throw new RuntimeException("Failed to get an instance of KeyStore", e);
		}
		try {
			this.keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
		} catch (NoSuchProviderException e) {
			throw new RuntimeException("Failed to get an instance of KeyGenerator", null);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Failed to get an instance of KeyGenerator", null);
		}
		try {
			// The cipher built here is what CipherSession wraps; startFingerprintAuth creates that
			// session only once, so later sessions keep the first cipher instance.
			this.cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get an instance of Cipher", null);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Failed to get an instance of Cipher", null);
		}

		// CipherSession.authenticate reads "use_fingerprint_to_authenticate_key" from this store.
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
		FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);

		if (!keyguardManager.isKeyguardSecure()) {
			// Show a message that the user hasn't set up a lock screen.
			Toast.makeText(this,
					"Secure lock screen hasn't set up.\n"
							+ "Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Check if the fingerprint permission has been granted
		if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) !=
				PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "Add fingerprint permission", Toast.LENGTH_LONG).show();
			return;
		}
		if (!fingerprintManager.hasEnrolledFingerprints()) {
			Toast.makeText(this,
					"Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint",
					Toast.LENGTH_LONG).show();
			return;
		}

		// "default_key" is made so that enrolling a new fingerprint invalidates it (on API 24 and
		// up); "key_not_invalidated" is made to survive new enrollments. Only "default_key" is
		// used by startFingerprintAuth.
		try {
			createKey("default_key", true);

			createKey("key_not_invalidated", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replaces any earlier handler, which startFingerprintAuth has already stopped.
		fingerprintHandler = new FingerprintHandler(FingerprintManagerCompat.from(this), callback);
	}

	/**
	 * Starts listening with the cryptoObject set by the last setCryptoObject call, so
	 * CipherSession.authenticate sets it first. Nothing happens when no handler exists, and
	 * exceptions are only printed.
	 */
	void startAuthentication() {
		try {
			if (this.fingerprintHandler != null) {
				this.fingerprintHandler.startAuth(this.cryptoObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs keyStore and keyGenerator from initFingerprint. It builds an encrypt/decrypt key spec
	 * with CBC mode, PKCS7 padding and user authentication required, then generates the key under
	 * keyName. The enrollment-invalidation flag is applied only on API 24 and later, because
	 * earlier builders lack that setter.
	 */
	public void createKey(String keyName, boolean invalidatedByEnrollment) {
		try {
			// Loading with null initialises the AndroidKeyStore, which has no file or password.
			this.keyStore.load(null);
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.setInvalidatedByBiometricEnrollment(invalidatedByEnrollment);
			}
			this.keyGenerator.init(builder.build());
			this.keyGenerator.generateKey();
		} catch (IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | CertificateException e) {
		}
	}

	/**
	 * Back returns to MainSplash and closes this screen, the same as the on-screen back button,
	 * instead of only closing.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainSplash.class));
		finish();
	}

	/**
	 * Order matters. preferences and blinkHandler are created before anything can call
	 * startBlinking or stopBlinking, and the toggle's starting state is set before its listener is
	 * attached, so restoring a checked toggle does not start the arming flow again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		FrameLayout adContainerView = findViewById(R.id.ad_container);
		// The banner is handed to Pasa_N_Ac together with the container it fills.
		Pasa_N_Ac.showBannerAd(adContainerView);
		mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
		motionIntent = new Intent(this, MS.class);

		countdownText = findViewById(R.id.countdown_text);
		statusText = findViewById(R.id.status_text);
		ringtoneButton = findViewById(R.id.ringtone_button);
		titleText = findViewById(R.id.title_text);
		toggleButton = findViewById(R.id.toggle_button);

		// Mode comes from the launching intent on a fresh start, or from the saved state under
		// "STRING_I_NEED" (onSaveInstanceState) after recreation. It stays null when neither has it.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				mode = null;
			} else {
				mode = extras.getString("activity");
			}
		} else {
			mode = (String) savedInstanceState.getSerializable("STRING_I_NEED");
		}

		// The "App Activated" status line is only shown for the don't-touch mode.
		if ("donttouch".equals(mode)) {
			statusText.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.GONE);
		}

		Log.i("onMessageEvent", "onCreate: " + mode);

		mainLayout = findViewById(R.id.main_layout);
		blinkHandler = new Handler();
		preferences = new AppPreferences(this);
		themeIndex = preferences.getThemeIndex();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// A handler made here reports back to this activity; initFingerprint replaces it when
		// fingerprint auth starts.
		fingerprintHandler = new FingerprintHandler(FingerprintManagerCompat.from(this), this);
		instance = this;
		alarmImage = findViewById(R.id.alarm_image);
		securityButton = findViewById(R.id.security_button);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MainSplash.class));
				finish();
			}
		});
		themeButton = findViewById(R.id.theme_button);
		themeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showThemeDialog();
			}
		});
		securityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SecurityFragment.class);
				// The security screen intent goes through Pasa_N_Ac.showInterstitialThen instead
				// of being started directly.
				Pasa_N_Ac.showInterstitialThen(MainActivity.this, intent);
			}
		});
		registerAlarmReceiver();
		// Draws the toggle from the stored enabled flag for this mode; the listener is not yet
		// attached, so setChecked here has no side effects.
		if (!preferences.isEnabled(mode)) {
			toggleButton.setChecked(false);
			themeIndex = preferences.getThemeIndex();
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_crimson);
			}
		} else {
			toggleButton.setChecked(true);
			// Reuses the themeIndex read a few lines earlier instead of rereading it.
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_crimson);
			}
		}

		// Permission initialize
		requestNotificationPermission();

		// Attached last for the reason noted at the start of onCreate.
		toggleButton.setOnCheckedChangeListener(this);

		ringtoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickRingtone();
			}
		});
	}

	// Set alarm ringtone
	public void pickRingtone() {
		// Opens the system alarm-tone picker; request code 5 is what onActivityResult matches, and
		// the null existing URI means nothing is preselected.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from request 5 is handled; cancelling leaves the previous ringtone
		// in place.
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null pick clears the static field but leaves the stored preference unchanged.
			if (uri != null) {
				pickedRingtoneUri = uri;
				Log.e("result", "onActivityResult: " + pickedRingtoneUri);
				preferences.setRingtoneUri(pickedRingtoneUri.toString());
			} else {
				pickedRingtoneUri = null;
				Log.e("result", "onActivityResult: null");
			}
		}
	}

	// Check it's charging or not
	private boolean isCharging() {
		// BATTERY_CHANGED is sticky, so registering a null receiver returns the last battery
		// intent without registering anything. A missing extra gives -1, which counts as not
		// charging.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		int status = registerReceiver(null, intentFilter).getIntExtra("status", -1);
		// FULL also counts, so a phone at 100% that is still plugged in can be armed.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	// Initialize Notification
	public void showRunningNotification() {
		// Tapping the notification opens this screen with mode "ads", which matches none of the
		// mode branches.
		Intent notificationIntent = new Intent(this, MainActivity.class);
	    notificationIntent.putExtra("activity", "ads");
	    // The request code comes from the current time cast to int, so each notification gets its
	    // own PendingIntent. FLAG_IMMUTABLE is required on API 31 and later.
	    PendingIntent intent = PendingIntent.getActivity(this,(int)System.currentTimeMillis(),notificationIntent,PendingIntent.FLAG_IMMUTABLE);

		// setAutoCancel removes the notification when it is tapped.
		Notification.Builder builder = new Notification.Builder(this).setContentTitle("Application running")
				.setContentText("Don't touch my phone").setSmallIcon(R.drawable.notification_icon).setContentIntent(intent)
				.setAutoCancel(true);

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From Android 8 a notification without a channel is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("app_running", "Application running", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("app_running");
		}
		Notification notification = builder.build();
		// Add as notification
		// The fixed id 0 replaces any earlier running notification instead of stacking a new one.
		manager.notify(0, notification);
	}

	/**
	 * Called by CipherSession just before startAuthentication reads the value.
	 */
	public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
		this.cryptoObject = cryptoObject;
	}

	/**
	 * Runs a countdown off the UI thread. With execute(4, 0) it sleeps one second before
	 * publishing each value 4, 3, 2, 1, 0, about five seconds in all, and then finishes arming on
	 * the UI thread.
	 */
	class CountdownTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			countdownText.setVisibility(View.VISIBLE);
			// Views are touched only here on the UI thread, not in the worker below.
			toggleButton.setVisibility(View.GONE);
		}

		protected Boolean runCountdown(Integer... params) {

			// Both bounds are inclusive, and the sleep comes before the publish, so the first
			// number appears after one second.
			for (int i = params[0]; i >= params[1]; i--) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(i);
			}
			return true;
		}

		/**
		 * Runs on the UI thread through onProgressUpdate, so it may set the view's text.
		 */
		protected void onCountdownTick(Integer... values) {
			super.onProgressUpdate(values);
			countdownText.setText(String.valueOf(values[0]));
		}

		/**
		 * Runs on the UI thread. For "donttouch" it stops any running ShakeService, clears
		 * blinking and starts the service again. It then starts fingerprint auth when that unlock
		 * method is chosen, posts the running notification and shows the toggle again.
		 */
		protected void onCountdownFinished(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				return;
			}

			if ("donttouch".equals(mode)) {
				stopService(new Intent(MainActivity.this, ShakeService.class));
				stopBlinking();
				startService(new Intent(MainActivity.this, ShakeService.class));
				statusText.setText("App Activated");
			}
			if (preferences.getUnlockMethod().equals("Finger")) {
				// Fingerprint auth is only started on API 23 and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					startFingerprintAuth();
					Toast.makeText(getApplicationContext(), getString(R.string.fingerprint_activated), Toast.LENGTH_LONG).show();
				}
			}
			showRunningNotification();
			countdownText.setVisibility(View.GONE);
			toggleButton.setVisibility(View.VISIBLE);
			themeIndex = preferences.getThemeIndex();
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_crimson);
			}
			// With fingerprint unlock the toggle is disabled, so only a fingerprint match through
			// onAuthenticated can disarm; onAuthenticated enables it again.
			if (preferences.getUnlockMethod().equals("Finger")) {
				toggleButton.setEnabled(false);
			} else {
				toggleButton.setEnabled(true);
			}
			statusText.setVisibility(View.VISIBLE);
		}

		/**
		 * doInBackground, onProgressUpdate and onPostExecute only delegate to the named methods
		 * above.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			return runCountdown(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onCountdownTick(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCountdownFinished(result);
		}

	}

	/**
	 * Reads toggleButton.isChecked(), which equals isChecked here. Checking it arms the current
	 * mode; unchecking with lock mode 0 disarms at once; any other lock mode hands the decision to
	 * DCC.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (toggleButton.isChecked()) {
			themeIndex = preferences.getThemeIndex();
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on_crimson);
			}
			if ("charging".equals(mode)) {
				// Stopping first means a repeated arm does not leave two charging services
				// running.
				stopChargingService();
				startChargingAlarm();
				// Stores the toggle's state after startChargingAlarm, which is false when it
				// reverted the toggle for lack of a charger.
				preferences.setEnabled("charging", toggleButton.isChecked());
			} else if ("donttouch".equals(mode)) {
				// The countdown hides the toggle until it ends; the enabled flag is stored now,
				// before the service starts.
				new CountdownTask().execute(4, 0);
				toggleButton.setVisibility(View.GONE);
				preferences.setEnabled("donttouch", true);
			} else if ("fullbatterybtn".equals(mode)) {
				stopFullBatteryService();
				startFullBatteryAlarm();
				// stopBlinking redraws the toggle from the flag startFullBatteryAlarm just stored.
				stopBlinking();
				preferences.setEnabled("fullbatterybtn", toggleButton.isChecked());
			}
		} else if (preferences.getLockMode() == 0) {
			if ("charging".equals(mode)) {
				stopChargingService();
				stopBlinking();
				preferences.setEnabled("charging", false);
			} else if ("donttouch".equals(mode)) {
				stopService(new Intent(this, ShakeService.class));
				preferences.setEnabled("donttouch", false);
				stopBlinking();
			} else if ("fullbatterybtn".equals(mode)) {
				stopFullBatteryService();
				preferences.setEnabled("fullbatterybtn", false);
				stopBlinking();
			}
			themeIndex = preferences.getThemeIndex();
			if (themeIndex == 0) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_red);
			}
			if (themeIndex == 1) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_blue);
			}
			if (themeIndex == 2) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_purple);
			}
			if (themeIndex == 3) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off_crimson);
			}
		} else {
			// With any other lock mode this branch stops nothing itself; it marks the PIN source
			// as 1 and opens DCC with the current mode.
			PinState.getInstance().source = 1;
			Intent intent = new Intent(this, DCC.class);
			intent.putExtra("activity", mode);
			startActivity(intent);
		}
	}

	/**
	 * A broadcast on this action starts the blinking alarm image. onDestroy unregisters it.
	 */
	public void registerAlarmReceiver() {
		// Registered through LocalBroadcastManager, so only broadcasts sent in-process through
		// that manager reach it.
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(alarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startBlinking();
			}
		}, new IntentFilter("quch be"));
	}

	/**
	 * Shows the four theme previews in a horizontal bottom sheet. A tap applies the theme for that
	 * position, which also stores its index, and closes the sheet.
	 */
	public void showThemeDialog() {
		BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottom_sheet_dialog);
		bottomSheetDialog.setContentView(R.layout.dialog_theme_picker);
		bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		bottomSheetDialog.show();

		// The list order must match the position branches below and the theme indices 0 to 3.
		ArrayList<Integer> list = new ArrayList<>();
		list.add(R.drawable.theme_preview_red);
		list.add(R.drawable.theme_preview_blue);
		list.add(R.drawable.theme_preview_purple);
		list.add(R.drawable.theme_preview_crimson);

		RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.theme_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));

		ThemeAdapter adapter = new ThemeAdapter(list, new ThemeAdapter.OnThemeClickListener() {
			@Override
			public void onThemeClick(int position) {
				Log.e("TAG", "callback: " + position);
				if (position == 0) {
					applyRedTheme();
				} else if (position == 1) {
					applyBlueTheme();
				} else if (position == 2) {
					applyPurpleTheme();
				} else if (position == 3) {
					applyCrimsonTheme();
				}
				bottomSheetDialog.dismiss();
			}
		});

		recyclerView.setAdapter(adapter);

		View closeButton = bottomSheetDialog.findViewById(R.id.close_button);
		// Closing without a pick leaves the theme as it was.
		closeButton.setOnClickListener(v -> bottomSheetDialog.dismiss());


	}

	/**
	 * Ends any blink loop by resetting both flags and removing every queued tick. It then
	 * reapplies the stored theme, which resets the alarm image to its plain frame and redraws the
	 * toggle from the stored enabled flag.
	 */
	public void stopBlinking() {
		isBlinking = false;
		// Clearing this lets the next startBlinking loop draw again.
		blinkCancelled = false;
		blinkHandler.removeCallbacksAndMessages(null);
		themeIndex = preferences.getThemeIndex();
		if (themeIndex == 0) {
			applyRedTheme();
		}
		if (themeIndex == 1) {
			applyBlueTheme();
		}
		if (themeIndex == 2) {
			applyPurpleTheme();
		}
		if (themeIndex == 3) {
			applyCrimsonTheme();
		}
	}

	/**
	 * Redraws every themed view in red. The toggle shows on or off from the stored flag for the
	 * current mode, not from its checked state. The theme ends by storing index 0, so onResume
	 * restores it later.
	 */
	public void applyRedTheme() {
		if (preferences.isEnabled(mode)) {
			toggleButton.setBackgroundResource(R.drawable.toggle_on_red);
		} else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off_red);
		}
		alarmImage.setImageResource(R.drawable.alarm_red);
		backButton.setBackground(getResources().getDrawable(R.drawable.back_red));
		statusText.setTextColor(Color.parseColor("#FF3311"));
		titleText.setTextColor(Color.parseColor("#FF3311"));
		mainLayout.setBackgroundResource(R.drawable.background_red);
		themeButton.setImageResource(R.drawable.theme_icon_red);
		ringtoneButton.setImageResource(R.drawable.ringtone_icon_red);
		securityButton.setImageResource(R.drawable.security_icon_red);
		MainActivity.preferences.setThemeIndex(0);
	}

	/**
	 * Same steps as applyRedTheme with the blue resources; stores index 1.
	 */
	public void applyBlueTheme() {
		if (preferences.isEnabled(mode)) {
			toggleButton.setBackgroundResource(R.drawable.toggle_on_blue);
		} else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off_blue);
		}
		alarmImage.setImageResource(R.drawable.alarm_blue);
		backButton.setBackground(getResources().getDrawable(R.drawable.back_blue));
		statusText.setTextColor(Color.parseColor("#12D3FF"));
		titleText.setTextColor(Color.parseColor("#12D3FF"));
		mainLayout.setBackgroundResource(R.drawable.background_blue);
		themeButton.setImageResource(R.drawable.theme_icon_blue);
		ringtoneButton.setImageResource(R.drawable.ringtone_icon_blue);
		securityButton.setImageResource(R.drawable.security_icon_blue);
		MainActivity.preferences.setThemeIndex(1);
	}

	/**
	 * Same steps as applyRedTheme with the purple resources; stores index 2.
	 */
	public void applyPurpleTheme() {
		if (preferences.isEnabled(mode)) {
			toggleButton.setBackgroundResource(R.drawable.toggle_on_purple);
		} else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off_purple);
		}
		alarmImage.setImageResource(R.drawable.alarm_purple);
		backButton.setBackground(getResources().getDrawable(R.drawable.back_purple));
		statusText.setTextColor(Color.parseColor("#B113FF"));
		titleText.setTextColor(Color.parseColor("#B113FF"));
		mainLayout.setBackgroundResource(R.drawable.background_purple);
		themeButton.setImageResource(R.drawable.theme_icon_purple);
		ringtoneButton.setImageResource(R.drawable.ringtone_icon_purple);
		securityButton.setImageResource(R.drawable.security_icon_purple);
		MainActivity.preferences.setThemeIndex(2);
	}

	/**
	 * Same steps as applyRedTheme with the crimson resources; stores index 3.
	 */
	public void applyCrimsonTheme() {
		if (preferences.isEnabled(mode)) {
			toggleButton.setBackgroundResource(R.drawable.toggle_on_crimson);
		} else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off_crimson);
		}
		alarmImage.setImageResource(R.drawable.alarm_crimson);
		backButton.setBackground(getResources().getDrawable(R.drawable.back_crimson));
		statusText.setTextColor(Color.parseColor("#FF133B"));
		titleText.setTextColor(Color.parseColor("#FF133B"));
		mainLayout.setBackgroundResource(R.drawable.background_crimson);
		themeButton.setImageResource(R.drawable.theme_icon_crimson);
		ringtoneButton.setImageResource(R.drawable.ringtone_icon_crimson);
		securityButton.setImageResource(R.drawable.security_icon_crimson);
		MainActivity.preferences.setThemeIndex(3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		try {
			menuItem.getItemId();
			menuItem.getItemId();
		} catch (ActivityNotFoundException unused) {
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Created by initFingerprint and wrapped into the CryptoObject by CipherSession.
	 */
	protected Cipher cipher;
	/**
	 * Read by startAuthentication; setCryptoObject must run first.
	 */
	protected FingerprintManagerCompat.CryptoObject cryptoObject;
	protected AuthMode authMode;
	protected CipherSession cipherSession;
	/**
	 * keyStore and keyGenerator are assigned in initFingerprint, so createKey and tryInitCipher
	 * only work after that call.
	 */
	protected KeyStore keyStore;
	protected KeyGenerator keyGenerator;

	/**
	 * Runs only when fingerprint hardware is present. It stops the previous handler, rebuilds keys
	 * and handler through initFingerprint, makes the CipherSession for "default_key" on the first
	 * call only, and starts authentication. onAuthenticated calls it again, so listening resumes
	 * after each match.
	 */
	private void startFingerprintAuth() {
		FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
		if (fingerprintManager.isHardwareDetected()) {
			FingerprintHandler handler = this.fingerprintHandler;
			if (handler != null) {
				handler.stopListening();
			}
			initFingerprint(this);
			if (this.cipherSession == null) {
				this.cipherSession = new CipherSession(this.cipher, "default_key");
			}
			this.cipherSession.authenticate();
		}
	}

	/**
	 * Any failure returns false, whether the key is missing or was invalidated by a new
	 * enrollment.
	 */
	private boolean tryInitCipher(Cipher cipher, String keyName) {
		try {
			// The keystore must be loaded before getKey can read the alias.
			this.keyStore.load(null);
			cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.keyStore.getKey(keyName, null));
			return true;
		} catch (Exception unused) {
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads after recreation, so the screen keeps its
		// mode.
		outState.putSerializable("STRING_I_NEED", mode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must unregister the exact receiver instance registered in onCreate.
		LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(alarmReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back to the screen while the alarm still sounds restarts the blink loop;
		// startBlinking's guard ignores this if a loop is already running.
		if (ShakeService.alarmPlaying) {
			startBlinking();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MS.isSensorRegistered();
	}

	public void requestNotificationPermission() {
		try {
			// POST_NOTIFICATIONS is a runtime permission only from API 33.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// The request is made on API 33 and later, where POST_NOTIFICATIONS must be
				// granted at run time.
				ActivityCompat.requestPermissions(this,
						new String[]{"android.permission.POST_NOTIFICATIONS"}, notificationRequestCode);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onAuthenticationFailed() {

	}

	/**
	 * Acts only when the unlock method is "Finger". It stops ChargingService and ShakeService,
	 * stops blinking, restarts listening, then redraws, enables and unchecks the toggle.
	 */
	@Override
	public void onAuthenticated() {
		Log.e("onAuthenticated", "onAuthenticated");
		if (preferences.getUnlockMethod().equals("Finger")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopChargingService();
					stopService(new Intent(MainActivity.this, ShakeService.class));
					stopBlinking();

					startFingerprintAuth();
					themeIndex = preferences.getThemeIndex();
					if (themeIndex == 0) {
						toggleButton.setBackgroundResource(R.drawable.toggle_off_red);
					}
					if (themeIndex == 1) {
						toggleButton.setBackgroundResource(R.drawable.toggle_off_blue);
					}
					if (themeIndex == 2) {
						toggleButton.setBackgroundResource(R.drawable.toggle_off_purple);
					}
					if (themeIndex == 3) {
						toggleButton.setBackgroundResource(R.drawable.toggle_off_crimson);
					}
					toggleButton.setEnabled(true);
					// The listener is still attached, so this uncheck runs onCheckedChanged: with
					// lock mode 0 it also stops the current mode's service and clears its flag;
					// otherwise it opens DCC.
					toggleButton.setChecked(false);

				}
			});
		}
	}

	/**
	 * Reapplies the stored theme whenever the screen returns, for example from the security
	 * screen, so views match any change made elsewhere.
	 */
	@Override
	public void onResume() {
		super.onResume();
		themeIndex = preferences.getThemeIndex();
		if (themeIndex == 0) {
			applyRedTheme();
		}
		if (themeIndex == 1) {
			applyBlueTheme();
		}
		if (themeIndex == 2) {
			applyPurpleTheme();
		}
		if (themeIndex == 3) {
			applyCrimsonTheme();
		}
	}

	/**
	 * Pairs the shared cipher with a key alias. authenticate tries to initialise the cipher with
	 * that key. On success the mode is FINGERPRINT, or PASSWORD when
	 * "use_fingerprint_to_authenticate_key" is false (it defaults to true); on failure it is
	 * NEW_FINGERPRINT_ENROLLED. Either way the cipher is wrapped as the CryptoObject and
	 * authentication starts.
	 */
	protected class CipherSession {
		Cipher cipher;
		String keyName;
		public void authenticate() {
			AuthMode mode;
			if (tryInitCipher(this.cipher, this.keyName)) {
				MainActivity.this.setCryptoObject(new FingerprintManagerCompat.CryptoObject(this.cipher));
				mode = MainActivity.this.sharedPreferences.getBoolean("use_fingerprint_to_authenticate_key", true) ? 
					AuthMode.FINGERPRINT : 
					AuthMode.PASSWORD;
			} else {
				MainActivity.this.setCryptoObject(new FingerprintManagerCompat.CryptoObject(this.cipher));
				mode = AuthMode.NEW_FINGERPRINT_ENROLLED;
			}
			setAuthMode(mode);
			MainActivity.this.startAuthentication();
		}
		public void setAuthMode(AuthMode authMode) {
			MainActivity.this.authMode = authMode;
		}

		public CipherSession(Cipher cipher, String keyName) {
			this.cipher = cipher;
			this.keyName = keyName;
		}
	}

	/**
	 * Written to the activity's authMode field by CipherSession.setAuthMode.
	 */
	public enum AuthMode {
		FINGERPRINT,
		NEW_FINGERPRINT_ENROLLED,
		PASSWORD;
	}
}
