/*
 * Main screen of the app. It lists topics from the database in a RecyclerView and switches between
 * check mode (0) and maintain mode (1), held in the static AppUtils.inputType. The navigation
 * drawer leads to a local database copy, a server download of check items, a wipe of all data, and
 * document-picker backup or restore. Picker results come back by request code through
 * onActivityResult, which starts AccImportTask or ResRestoreTask. Downloads run through
 * HttpRequestManager, whose messages reach messageHandler and then handleDownload. loadTopics
 * rereads the topics on every onResume and after a download or restore, and builds a fresh
 * TopicAdapter whose item actions open, edit or delete a topic.
 */
package app.topic;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soho.solvira.checkitems.R;

import app.base.BaseActivity;
import app.checklist.CheckMainDao;
import app.checklist.JobRecord;
import app.checklist.JobRecordDao;
import app.checklist.TopicDao;
import app.checklist.TopicInfo;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.data.MapBean;
import app.network.HttpRequestManager;
import app.privacy.PrivacyChecker;
import app.sync.CheckItemsRequest;
import app.util.AppUtils;
import app.util.CachedView;
import app.util.ResultListener;
import app.util2.DialogUtil;
import app.util2.FileUtil;
import app.util2.PermissionUtil;
import app.util2.ValidationUtil;

import solvira.ci.view.ActivityLauncher;
import solvira.ci.view.CheckMainEditView;
import solvira.ci.view.CheckMainView;
import solvira.view.PrivacyAndTermsView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private Context appContext;
	private RecyclerView topicList;
	private TopicAdapter adapter;
	private ArrayList<TopicInfo> topics = new ArrayList<>();
	/**
	 * A new instance is made by each downloadScheduler call. The handler's cases 2, 3 and 4 call
	 * it, so those messages are expected only after a download has started.
	 */
	private HttpRequestManager loader = null;
	// 1: request started, 2: data received, 3: bad response, 4: connection failed
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					handleDownload(msg.obj);
					break;
				case 3:
					DialogUtil.showShortToast(appContext, R.string.ResponseErr);
					loader.stop();
					break;
				case 4:
					DialogUtil.showShortToast(appContext, R.string.ConnErr);
					loader.stop();
					break;
				case 1:
					HttpRequestManager.showProgressById(appContext, R.string.DataRead, R.string.waiting);
					break;
			}
			// Every message counts as handled, including codes not listed in the switch.
			return true;
		}
	});
	/**
	 * This is the drawer item whose title names the mode it will switch to. setupDrawer sets it,
	 * and toggleMode retitles it.
	 */
	private MenuItem modeMenuItem = null;

	/**
	 * These request codes are matched in onActivityResult to tell an export result from a restore
	 * result.
	 */
	private static final int RequestCodeForAccImport = 5000;
	private static final int RequestCodeForAccRestore = 5010;

	private void setupDrawer() {
		appBar.setHeaderLayout(R.layout.drawer_navigation_header_soho);
		appBar.setMenuResource(R.menu.main_drawerlayout_menu_list);
		modeMenuItem = appBar.getNavigationView().getMenu().findItem(R.id.mModeChange);
		appBar.getNavigationView().setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				switch(menuItem.getItemId()) {
					case R.id.mCopyDB:
						backupToExternal();
						break;
					case R.id.mSchedulerDownload:
						downloadScheduler();
						break;
					case R.id.mDelData:
						confirmDelete();
						break;
					case R.id.mBackup:
					// Backup and restore share one path. startBackupOrRestore uses the item id to
					// choose between a create-document picker and an open-document picker.
					case R.id.mRestore:
						startBackupOrRestore(menuItem.getItemId());
						break;
					case R.id.mExit:
						finish();
						break;
					case R.id.mModeChange:
						toggleMode();
						break;
				}
				// The drawer closes after any selection, including ids not handled above.
				appBar.closeDrawers();
				return true;
			}
		});
	}

	// AppUtils.inputType: 0 = check mode, 1 = maintain mode
	private void updateModeTitle() {
		// -1 marks an unknown mode, so the subtitle is left as it was.
		int title = -1;
		switch(AppUtils.inputType) {
			case 0:
				title = R.string.check_mode;
				break;
			case 1:
				title = R.string.maintain_mode;
				break;
		}
		if (title != -1)
			setSubtitleFromResource(title);
	}

	/**
	 * Check mode opens the viewer with the whole TopicInfo, while maintain mode opens the editor
	 * with only the id and title. Any other inputType does nothing.
	 */
	private void openTopic(TopicInfo topicInfo) {
		switch(AppUtils.inputType) {
			case 0:
				CheckMainView.start(MainActivity.this, topicInfo);
				break;
			case 1:
				CheckMainEditView.start(MainActivity.this, topicInfo.getString("id"), topicInfo.getString("title"));
				break;
		}
	}

	/**
	 * Copies the file with one FileChannel.transferTo call from offset 0 over the source's size,
	 * and closes both streams in the finally block. An existing dst is truncated and overwritten,
	 * because FileOutputStream opens it for writing.
	 */
	private void copyFile(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		try {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inStream.close();
			outStream.close();
		}
	}

	/**
	 * Receives msg.obj from handler case 2. The loader is stopped first, and the list is reloaded
	 * only when the import succeeds. An exception from the import shows DownloadErr.
	 */
	private void handleDownload(Object url) {
		loader.stop();
		boolean result = false;
		DatabaseManager dbView = null;
		try {
			ValidationUtil.logDebug((String)url);
			// The database is opened for this import only, and it is closed below whether the
			// import returned or threw.
			dbView = new CachedView(this);
			result = CheckItemsRequest.importCheckItems((String)url, dbView.getDatabase(), appContext);
			if (result) {
				DialogUtil.showShortToast(appContext, R.string.DownloadOK);
				loadTopics();
			} else
				DialogUtil.showShortToast(appContext, R.string.DownloadErr);
		} catch(Exception e) {
			DialogUtil.showShortToast(appContext, R.string.DownloadErr);
		}
		if (dbView != null)
			dbView.close();
	}

	private void startBackupOrRestore(int type) {
		String mimeType = "*/*";
		if (type == R.id.mBackup) {
			ActivityLauncher.startCreateDocument(MainActivity.this, mimeType, "ckDB.bak");
		} else if (type == R.id.mRestore) {
			ActivityLauncher.startOpenDocument(MainActivity.this, mimeType);
		}
	}

	/**
	 * Flips inputType between 0 and 1 and restyles the screen. Entering maintain mode locks the
	 * drawer closed, turns the navigation icon into a close icon and makes a tap on it call
	 * toggleMode again. Leaving maintain mode restores the primary color, clears that click
	 * listener, unlocks the drawer and resyncs the drawer toggle icon. notifyDataSetChanged is
	 * needed because TopicAdapter chooses buttons and progress by inputType at bind time.
	 */
	private void toggleMode() {
		switch (AppUtils.inputType) {
			case 0:
				AppUtils.inputType = 1;
				// The item is titled with the mode it leads to, so it reads check_mode while the
				// screen is in maintain mode.
				modeMenuItem.setTitle(R.string.check_mode);
				appBar.getThemeController().setPrimaryColor(R.color.maintainPrimaryColor);
				appBar.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				setNavigationClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleMode();
					}
				});
				setNavigationIconRes(R.drawable.ic_close_black);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				AppUtils.inputType = 0;
				modeMenuItem.setTitle(R.string.maintain_mode);
				appBar.getThemeController().setPrimaryColor(R.color.colorPrimary);
				setNavigationClickListener(null);
				appBar.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
				appBar.syncDrawerToggle();
				adapter.notifyDataSetChanged();
				break;
		}
		updateModeTitle();
		// onCreateOptionsMenu adds action_add only in maintain mode, so the menu is rebuilt.
		invalidateOptionsMenu();
	}

	/**
	 * Copies the database file into AppUtils.filesDir under its own file name. A failure is only
	 * logged, and the user gets no toast either way.
	 */
	private void backupToExternal() {
		CachedView dbView = new CachedView(this);
		String dbPath = dbView.getDirectoryPath();
		String dbName = dbView.getFileName();
		dbView.close();

		File sourceDBFile = new File(dbPath + dbName);
		File distDBFile = new File(AppUtils.filesDir + "/" + dbName);
		try {
			copyFile(sourceDBFile, distDBFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the positive button calls deleteAllData. Any other button does nothing here.
	 */
	private void confirmDelete() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
					deleteAllData();
			}
		};
		Dialog dialog = DialogUtil.createConfirmDialog(appContext, getString(R.string.DelData), getString(R.string.AreYouSure), clickListener);
		dialog.show();
	}

	/**
	 * Resets the tables through AppUtils.initTables, deletes everything under AppUtils.filesDir,
	 * closes the database and then rebuilds the list from the reset tables.
	 */
	private void deleteAllData() {
		DatabaseManager dbView = new CachedView(appContext);
		AppUtils.initTables(dbView.getDatabase());
		File f = new File(AppUtils.filesDir);
		AppUtils.deleteRecursively(f);
		dbView.close();
		loadTopics();
	}

	private void downloadScheduler() {
		// The filter sends the current input type as "type". If put fails, the request goes out
		// without that field.
		JSONObject filter = new JSONObject();
		try {
			filter.put("type", AppUtils.currentInputType);
		} catch (JSONException ignored) {
		}
		// This replaces any earlier manager. Its status messages (1 to 4) arrive on
		// messageHandler, and case 2 passes msg.obj on to handleDownload.
		loader = new HttpRequestManager(this.messageHandler, 0);
		loader.start();
		loader.setProvider(new CheckItemsRequest("", filter.toString()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are handled, so a cancelled picker or privacy screen does nothing
		// here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RequestCodeForAccImport: {
					Uri uri = intent.getData();
					// A missing Uri, or one whose text contains "invalid", is skipped without a
					// message.
					if (uri!=null && !uri.toString().contains("invalid"))
						new AccImportTask(appContext, "", uri);
					break;
				}
				case RequestCodeForAccRestore:{
					Uri uri = intent.getData();
					if (uri != null) {
						// The picked document is first copied to the fixed path from
						// getBackupPath, because ResRestoreTask reads only from that path.
						String resPath = ResRestoreTask.getBackupPath(appContext);
						File resFile = new File(resPath);
						FileUtil.copyUri(appContext, uri, resFile);
						new ResRestoreTask(appContext, "", new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message message) {
								// The list is reloaded only on the 9999 message, which
								// ResRestoreTask posts after a successful extraction.
								if (message.what == 9999)
									loadTopics();
								return true;
							}
						}));
					}
					break;
				}
				case 9000:{
					if (!PrivacyChecker.isAccepted(appContext)) {
						//如果用户不同意隐私策略 直接关闭应用
						finish();
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// appContext is the activity itself, not the application context, so it can also be passed
		// where an activity context is used, such as dialogs.
		appContext = this;
		super.onCreate(savedInstanceState);
		initDrawerDefault(R.layout.f_recyclerview);
		setupToolbar();
		// The privacy screen starts over this activity. Its result returns as request code 9000 in
		// onActivityResult.
		if (!PrivacyChecker.isAccepted(appContext)) {
			PrivacyAndTermsView.start(MainActivity.this);
		}
		PermissionUtil.requestPermissions(this, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		});
		AppUtils.setInputType(1, appContext);

		// topicList, the mode subtitle and the drawer are set up only in this branch, and
		// loadTopics, called from onResume, sets the adapter on topicList.
		if (AppUtils.currentInputType >= 1) {
			setTitle(R.string.AppName);
			updateModeTitle();
			topicList = findViewById(R.id.rvList);
			topicList.setLayoutManager(new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false));
			setupDrawer();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add action is inflated only in maintain mode. toggleMode calls
		// invalidateOptionsMenu, so this runs again after each switch.
		if (AppUtils.inputType == 1) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.add_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// inputType is static, so it is set back to check mode here to keep maintain mode from
		// carrying over to a later instance in the same process.
		AppUtils.inputType = 0;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back, super is not called, so the default back handling does not run. Only the
		// confirmation dialog can finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ValidationUtil.logDebug("onOptionsItemSelected");
		// In maintain mode the home button shows the close icon that toggleMode set, so it leaves
		// maintain mode. Otherwise appBar gets the item first, and action_add is checked only if
		// appBar does not handle it.
		if (AppUtils.inputType == 1 && item.getItemId() == android.R.id.home) {
			toggleMode();
			return true;
		} else if (appBar.handleOptionsItem(item)) {
			return true;
		} else {
			if (item.getItemId() == R.id.action_add) {
				TopicEditDialog dlg = new TopicEditDialog(appContext, new TopicInfo(), new ResultListener() {
					@Override
					public void onResult(int result, MapBean data) {
						// -1 is TopicEditDialog's cancel result. On a save, the new bean is
						// appended to topics, which the adapter shares, so notifying only the last
						// position is enough.
						if (result == -1) {
							return;
						}
						topics.add((TopicInfo)data);
						adapter.notifyItemInserted(topics.size() - 1);
					}
				});
				dlg.show();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so coming back from a topic screen shows what is in
		// the database now.
		loadTopics();
	}

	public void confirmExit() {
		// Every click that reaches this listener finishes the activity.
		DialogUtil.showConfirm(this, getString(R.string.exit_app), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	/**
	 * Reads the topic summaries into the shared topics list and closes the cursor and database. It
	 * then builds a new adapter over that same list and sets it on topicList, so each call
	 * replaces the previous adapter and its listener.
	 */
	public void loadTopics() {
		DatabaseManager cachedView = new CachedView(this);
		Cursor cursor = TopicDao.queryTopicSummaries(cachedView.getDatabase());
		// The list is cleared first so that repeated loads do not duplicate rows.
		topics.clear();
		TopicDao.readTopics(topics, cursor);
		if (cursor != null)
			cursor.close();
		cachedView.close();

		adapter = new TopicAdapter(this, topics);
		adapter.setListener(new BeanListAdapter.OnItemActionListener<TopicInfo>() {
			@Override
			public void onItemAction(View view, final TopicInfo model, final int position, int type) {
				String id = model.getString("id");
				// Every action, including a plain open, first needs storage permission and the
				// topic's directory. If either fails, the action stops.
				if (!PermissionUtil.checkStoragePermissionWithDialog(appContext)) {
					return;
				}
				if (!AppUtils.makeDirectory(id, appContext)) {
					DialogUtil.showShortToast(appContext, R.string.createTopicDirErr);
					return;
				}

				// -1: plain item click
				if (-1 == type) {
					openTopic(model);
				} else if (TopicAdapter.ITEM_TYPE_EDIT == type) {
					TopicEditDialog dlg = new TopicEditDialog(appContext, model, new ResultListener() {
						@Override
						public void onResult(int result, MapBean data) {
							if (result != -1)
								adapter.notifyDataSetChanged();
						}
					});
					dlg.show();
				} else if (TopicAdapter.ITEM_TYPE_DEL == type) {
					// Deleting is refused while the topic has any checked items.
					DatabaseManager dbView = new CachedView(appContext);
					boolean hasItems = false;
					Cursor cItem = CheckMainDao.queryCheckedItems(dbView.getDatabase(), id);
					if (cItem != null && cItem.getCount() > 0) {
						hasItems = true;
					}
					if (cItem != null)
						cItem.close();
					if (hasItems) {
						// The database is closed on this early-return path as well.
						dbView.close();
						DialogUtil.showShortToast(appContext, R.string.delTopicErr);
						return;
					}

					// Job records are read before deletion because their ids name the directories
					// that are removed once the delete commits.
					ArrayList<JobRecord> records = new ArrayList<>();
					Cursor cJobRecord = JobRecordDao.queryByTopicId(dbView.getDatabase(), id);
					JobRecordDao.readRecords(records, cJobRecord);
					if (cJobRecord != null)
						cJobRecord.close();
					boolean result = true;
					// Job records and the topic are deleted in one transaction.
					// setTransactionSuccessful is reached only when both deletes succeed, so if
					// either fails, endTransaction rolls both back.
					dbView.getDatabase().beginTransaction();
					if (!JobRecordDao.deleteByTopicId(dbView.getDatabase(), id)) {
						result = false;
					} else if (!TopicDao.deleteTopic(dbView.getDatabase(), model)) {
						result = false;
					} else {
						dbView.getDatabase().setTransactionSuccessful();
					}
					dbView.getDatabase().endTransaction();
					dbView.close();

					// Files are removed only after a committed delete: the topic's directory, then
					// each job record's directory, all named by id under filesDir.
					if (result) {
						adapter.removeItem(position);
						File topicDir = new File(AppUtils.filesDir, id);
						AppUtils.deleteRecursively(topicDir);
						topicDir.delete();
						for (int i = 0; i < records.size(); i++) {
							JobRecord item = records.get(i);
							File recordDir = new File(AppUtils.filesDir, item.getString("id"));
							AppUtils.deleteRecursively(recordDir);
							recordDir.delete();
						}
						records.clear();
					} else {
						DialogUtil.showShortToast(appContext, R.string.processErr);
					}
				}
			}
		});
		topicList.setAdapter(adapter);
	}
}
