/*
 * Exports the app's database as a password-protected zip archive to a document Uri chosen by the
 * caller. The constructor finds the database file through CachedView and shows a fileNoFound toast
 * if the file is absent. Otherwise it hands the work to TaskLauncher. The background step zips the
 * database into a temporary file in the external cache, adding the -journal file when it exists,
 * then copies that file to the Uri and deletes it. A Handler then shows process_ok or
 * process_error. The archive key is the package name, a hyphen and the given password, which is
 * the same string ResRestoreTask builds to open archives.
 */
package app.topic;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.soho.solvira.checkitems.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import app.util.CachedView;
import app.util2.BooleanStringTask;
import app.util2.DialogUtil;
import app.util2.FileUtil;
import app.util2.TaskLauncher;

import java.io.File;
import java.util.ArrayList;

public class AccImportTask {
	Context context;
	String dbPath = null;
	/**
	 * All work starts in the constructor, so callers create an instance and keep no reference to
	 * it, as MainActivity does.
	 */
	public AccImportTask(Context context, final String password, final Uri uri) {
		this.context = context;
		// The temp name is fixed, so each run reuses the same path. zipDatabase removes any
		// leftover file there before writing.
		final String tempPath = this.context.getExternalCacheDir().getAbsolutePath() + "/acc.ass";
		CachedView cachedView = new CachedView(this.context);
		dbPath = cachedView.getDirectoryPath() + cachedView.getFileName();
		// Only the path is needed here, so the CachedView is closed before the file is checked or
		// zipped.
		cachedView.close();
		File dbFile = new File(dbPath);
		if (!dbFile.exists()) {
			DialogUtil.showShortToast(this.context, R.string.fileNoFound);
			return;
		}

		new TaskLauncher(this.context, new BooleanStringTask() {
			@Override
			public Boolean execute(String... arg0) {
				boolean result = zipDatabase(dbPath, tempPath, password);
				if (result) {
					File tempFile = new File(tempPath);
					try {
						if (tempFile.exists()) {
							Uri tempUri = Uri.fromFile(tempFile);
							return FileUtil.copyUri(context, tempUri, uri);
						}
					} finally {
						// The finally block deletes the temporary archive whether the copy returns
						// true, returns false or throws, so the archive never stays in the cache.
						tempFile.delete();
					}
				}
				// This is reached when zipping failed or the temp file is missing.
				return false;
			}
		}, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int tipId = R.string.process_error;
				// 9999 is the only value shown as success; every other message gives
				// process_error.
				if (msg.what == 9999)
					tipId = R.string.process_ok;
				DialogUtil.showShortToast(context, tipId);
			}
		});
	}

	private boolean zipDatabase(String dbPath, String dstZipPath, String password) {
		try {
			File zipFile = new File(dstZipPath);
			// Any old archive is deleted first, so the new entries are not added to a leftover
			// zip.
			if (zipFile.exists())
				zipFile.delete();
			ZipFile archive = new ZipFile(zipFile);
			ArrayList<File> flst = new ArrayList<File>();
			flst.add(new File(dbPath));
			// The -journal file is added only when it exists, which gives the archive one or two
			// entries.
			File journalFile = new File(dbPath+"-journal");
			if (journalFile.exists()) {
				flst.add(journalFile);
			}

			ZipParameters z = new ZipParameters();
			z.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			z.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			z.setEncryptFiles(true);
			z.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			z.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			// This key is the package name, a hyphen and the caller's password. restoreResources
			// builds the same string, so only archives made this way open with the same password.
			z.setPassword(context.getPackageName()+"-"+password);
			archive.addFiles(flst, z);
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return false;
	}
}
