package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.evnefen.portal.R;

import unnamed.MdmCommandResponse;

/**
 * The MDM client's screens, chosen by the "action" extra: 0 asks the user to activate the device
 * administrator; 1 installs and 2 removes a package through the system installer, 3 asks for a new
 * password that meets the policy, each acknowledged to the server with the result; 4 shows the
 * server's message and closes the app; 5 asks for the verify code, 6 asks again after a wrong one.
 */
public class MDMServiceActivity extends Activity {
	private String commandUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		commandUUID = intent.getStringExtra("commandUUID");
		int action = intent.getIntExtra("action", -1);
		if (action == 0) {
			Intent admin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			admin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					(android.os.Parcelable) intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
			admin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.mdm_admin_explanation));
			startActivityForResult(admin, 0);
		} else if (action == 1) {
			Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			install.setDataAndType(intent.getData(), intent.getType());
			install.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			startActivityForResult(install, 1);
		} else if (action == 2) {
			Intent remove = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, intent.getData());
			remove.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			startActivityForResult(remove, 2);
		} else if (action == 3) {
			startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 3);
		} else if (action == 4) {
			new AlertDialog.Builder(this).setTitle(R.string.mdm_notice).setMessage(intent.getStringExtra("message"))
					.setCancelable(false).setPositiveButton(R.string.mdm_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		} else if (action == 5 || action == 6) {
			askCheckCode(action == 6);
		} else {
			finish();
		}
	}

	private void askCheckCode(boolean wrong) {
		final EditText code = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.mdm_check_code_title).setView(code)
				.setCancelable(false).setPositiveButton(R.string.mdm_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent check = new Intent("mdmCheckVerifyCode");
						check.putExtra("checkCode", code.getText().toString());
						check.putExtra("appId", getSharedPreferences("app", Context.MODE_PRIVATE).getString("appid", null));
						check.setClass(MDMServiceActivity.this, MDMService.class);
						startService(check);
						finish();
					}
				}).setNegativeButton(R.string.mdm_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		if (wrong) {
			builder.setMessage(R.string.mdm_check_code_wrong);
		}
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MdmCommandResponse task = (MdmCommandResponse) MDMService.pendingCommands.get(commandUUID);
		if (task != null && requestCode >= 1 && requestCode <= 3) {
			if (requestCode == 1) {
				task.setInstallAppDone(resultCode == RESULT_OK);
			} else if (requestCode == 2) {
				task.setRemoveAppDone(resultCode == RESULT_OK);
			} else {
				DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				task.setInstallProfileDone(policyManager.isActivePasswordSufficient());
			}
			Intent ack = new Intent("mdmAckcommand");
			ack.putExtra("commandUUID", commandUUID);
			ack.setClass(this, MDMService.class);
			startService(ack);
		}
		finish();
	}
}
