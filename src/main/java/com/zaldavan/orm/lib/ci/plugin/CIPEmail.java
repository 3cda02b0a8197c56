/*
 * Opens the system chooser to send an email, with address, subject, body and attachments taken
 * from a positional string array. open forwards to sendEmail, which needs at least address and
 * subject and otherwise reports through errorCallback under "open". The work is posted to the
 * activity's UI thread as an EmailThread runnable, not started on a new thread. That runnable
 * splits comma-separated recipients and attachment paths, turns each path into a content URI, and
 * builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent wrapped in a chooser.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.Intent;
import android.net.Uri;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.util.ArrayList;

public class CIPEmail extends CIPlugin {

	public CIPEmail(CIInterface cci) {
		super(cci);
	}

	@Override
	public String getPluginName() {
		return "cipEmail";
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@NotProguard
	@ORMPluginInteface
	// [0](addr),[1](title),[2](body),[3](filepath)
	public void open(String[] args, CIArgs ciArgs) {
		sendEmail(args);
	}

	private void sendEmail(String[] args) {
		// Fewer than two elements is an error. Body and file path are optional and become null
		// when absent.
		if (args == null || args.length < 2) {
			errorCallback("open", "error args!");
			return;
		}
		try {
			String addr = args[0];
			String title = args[1];
			String body = args.length > 2 ? args[2] : null;
			String filepath = args.length > 3 ? args[3] : null;
			this.cipCxt.getCIActivity().runOnUiThread(
					new EmailThread(addr, title, body, filepath));
		} catch (Exception e) {
			errorCallback("open", "run error!");
			logger.e(e);
		}
	}

	class EmailThread implements Runnable {
		private String recipients;
		private String body;
		private String subject;
		private String attachments;

		EmailThread(String recipients, String subject, String body,
				String attachments) {
			this.recipients = recipients;
			this.attachments = attachments;
			this.body = body;
			this.subject = subject;
		}

		@Override
		public void run() {
			String toList[] = null;
			// Blank recipients only log and return, so no chooser opens and no errorCallback is
			// sent.
			if (StringUtils.isNull(recipients)) {
				logger.e("args is null");
				return;
			} else if (recipients.contains(",")) {
				toList = recipients.split(",");
			} else {
				toList = new String[] { recipients };
			}
			ArrayList<Uri> fileList = new ArrayList<Uri>();
			// Paths are comma-separated. In the list case, blank entries are skipped. Each path is
			// passed through UrlChange.formatURLForLocalAndNet before becoming a URI.
			if (StringUtils.notNull(attachments)) {
				if (attachments.contains(",")) {
					String[] fileArray = attachments.split(",");
					for (String filePath : fileArray) {
						if (StringUtils.notNull(filePath)) {
							filePath = UrlChange.formatURLForLocalAndNet(filePath);
							fileList.add(fileUri(filePath));
						}
					}
				} else {
					fileList.add(fileUri(UrlChange.formatURLForLocalAndNet(attachments)));
				}
			}

			Intent intent = new Intent();
			// More than one file selects SEND_MULTIPLE with a URI list. Exactly one file uses SEND
			// with a single EXTRA_STREAM. No files uses SEND with no stream.
			intent.setAction(fileList.size() > 1 ? Intent.ACTION_SEND_MULTIPLE
					: Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, toList);
			intent.putExtra(Intent.EXTRA_TEXT, StringUtils.nullToString(body));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					StringUtils.nullToString(subject));
			if (fileList.size() == 1) {
				intent.putExtra(Intent.EXTRA_STREAM, fileList.get(0));
			} else if (!fileList.isEmpty()) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						fileList);
			}
			// The read grant lets the chosen mail app open the provider URIs. NEW_TASK is added so
			// the chooser can start from this context.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser title is looked up through finder under the key "cipemail_title".
			String emailClient = finder.getString("cipemail_title");
			cipCxt.startActivity(Intent.createChooser(intent, emailClient));
		}

		/** A content URI of the app's FileProvider, which the mail app may read. */
		private Uri fileUri(String path) {
			return FileUtils.providerUri(cipCxt.getCIActivity(), new File(path));
		}
	}

}
