/*
 * Restores files from a zip backup kept at the fixed external-cache path given by getBackupPath,
 * extracting them into the database directory. The constructor finds that directory through
 * CachedView and shows fileNoFound when the backup is absent. Otherwise it runs restoreResources
 * through TaskLauncher. On success the background step posts what=9999 to the caller's handler,
 * and a second Handler shows process_ok or process_error. The archive key is the package name, a
 * hyphen and the given password, matching AccImportTask.
 */
package app.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.soho.solvira.checkitems.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.UnzipParameters;

import app.data.DatabaseManager;
import app.util.CachedView;
import app.util2.BooleanStringTask;
import app.util2.DialogUtil;
import app.util2.TaskLauncher;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ResRestoreTask {
	Context context;
	String dbPath = null;
	/**
	 * This handler is optional. When it is null, no success message is sent.
	 */
	Handler resultHandler = null;
	public ResRestoreTask(Context context, final String password, Handler resultHandler) {
		this.context = context;
		this.resultHandler = resultHandler;
		final String backupPath = getBackupPath(this.context);
		DatabaseManager cachedView = new CachedView(this.context);
		// Only the directory is kept, because entries are extracted relative to it.
		dbPath = cachedView.getDirectoryPath();
		cachedView.close();
		File sourceFile = new File(backupPath);
		if (!sourceFile.exists()) {
			DialogUtil.showShortToast(this.context, R.string.fileNoFound);
			return;
		}
		new TaskLauncher(this.context, new BooleanStringTask() {
			@Override
			public Boolean execute(String... arg0) {
				boolean result = restoreResources(backupPath, dbPath, password);
				// Only success is forwarded to the caller's handler. On failure it gets no
				// message.
				if (result && ResRestoreTask.this.resultHandler != null) {
					Message msg = new Message();
					msg.what = 9999;
					ResRestoreTask.this.resultHandler.sendMessage(msg);
				}
				return result;
			}
		}, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int tipId = R.string.process_error;
				if (msg.what == 9999)
					tipId = R.string.process_ok;
				DialogUtil.showShortToast(context, tipId);
				return true;
			}
		}));
	}

	public static String getBackupPath(Context context) {
		// MainActivity copies the picked document to this same path before it creates the task.
		return context.getExternalCacheDir().getAbsolutePath() + "/accRes.bak";
	}

	private boolean restoreResources(String srcZipPath, String dstResPath, String password) {
		try {
			ZipFile zipFile = new ZipFile(srcZipPath);
			// The password is set only for encrypted archives, so a plain zip opens without one.
			if (zipFile.isEncrypted())
				zipFile.setPassword(context.getPackageName()+"-"+password);

			UnzipParameters param = new UnzipParameters();
			// Stored timestamps and file attributes are not applied to the extracted files.
			param.setIgnoreDateTimeAttributes(true);
			param.setIgnoreAllFileAttributes(true);

			@SuppressWarnings("unchecked")
			List<FileHeader> fileHeaders = zipFile.getFileHeaders();
			// Every entry is checked before any extraction starts, so a single name that resolves
			// outside the target makes the restore fail with nothing written.
			for (FileHeader curHeader : fileHeaders) {
				if (!isInsideDir(dstResPath, curHeader.getFileName())) {
					return false;
				}
			}
			for (FileHeader curHeader : fileHeaders) {
				// extractFile keeps each entry's archive path under dstResPath, because the
				// entry's own name is also passed as the new file name.
				if (!curHeader.isDirectory()) { // for skip folder
					zipFile.extractFile(curHeader.getFileName(), dstResPath, param, curHeader.getFileName());
				}
			}

			return true;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the comparison. For example, with base
	 * /d/db, the entry "../x" resolves to /d/x and fails. The added separator stops a sibling such
	 * as /d/dbx from passing. A target equal to base counts as inside, and an IOException counts
	 * as outside.
	 */
	private static boolean isInsideDir(String baseDir, String entryName) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, entryName).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
