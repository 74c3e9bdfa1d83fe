/*
 * Lists push notifications stored by NotificationService, newest data loaded on a background
 * AsyncTask. showMessages reads every stored entry off the main thread, then fills PushAdapter and
 * refreshes the options menu. The menu's clear item is enabled only when the list has rows.
 * showMessages also runs when the user confirms clearing and when a push broadcast arrives through
 * MsgReceiver. MsgReceiver is registered in onViewCreated and unregistered in onDestroyView, and
 * the service field is cleared there too.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.XGNotification;
import cn.cyvevo.app.service.NotificationService;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MessageListFragment extends RecyclerFragment {
	private PushAdapter mAdapter;
	private NotificationService mNotificationService;
	private MsgReceiver mReceiver;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mNotificationService = NotificationService.getInstance(getActivity());
		setListAdapter(mAdapter = new PushAdapter(getActivity()));
		// Data comes from local storage only, so pull-to-refresh and the network error view are
		// turned off; the list stays hidden until the first load finishes.
		setSwipeRefreshEnabled(false);
		setNetworkExceptionDisabled(true);
		setListShown(false);
		setHasOptionsMenu(true);
		// Registered on the application context, so it must be unregistered in onDestroyView and
		// cannot depend on the activity.
		mReceiver = new MsgReceiver(getApp()).register();
		showMessages();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mNotificationService = null;
		if (mReceiver != null) {
			mReceiver.unRegister();
			mReceiver = null;
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		MenuItem actionItem = menu.add(0, 2, 0, getString(R.string.setting_msg_clear));
		// Item id 2 is the clear action. It is disabled while the list is empty, and the menu is
		// rebuilt after each load to update this.
		actionItem.setEnabled(mAdapter.getItemCount() > 0);
		MenuItemCompat.setShowAsAction(actionItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case 2:
			LHBNewAlertDialog.build().setMessage(R.string.setting_msg_clear_confirm)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes every stored notification, then reloads so the list and the menu's
					// enabled state reflect the empty store.
					mNotificationService.deleteAll();
					showMessages();
				}
			}).setNegativeButton(android.R.string.cancel, null)
			.show(getFragmentManager());
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	private void showMessages() {
		// Copied to a local final so the background thread does not read the field that
		// onDestroyView sets to null.
		final NotificationService service = mNotificationService;
		new AsyncTask<Void, Void, List<XGNotification>>() {
			@Override
			protected List<XGNotification> doInBackground(Void... params) {
				// Requests the first page sized to the current count, which covers all stored
				// notifications.
				return service.getScrollData(1, service.getCount(), "");
			}
			@Override
			protected void onPostExecute(List<XGNotification> result) {
				super.onPostExecute(result);
				// Results that arrive while the fragment is not resumed are dropped, which avoids
				// touching a destroyed view or a null activity.
				if (isResumed()) {
					mAdapter.setData(result);
					setListShown(true);
					// Triggers onCreateOptionsMenu again so the clear item follows the new item
					// count.
					getActivity().supportInvalidateOptionsMenu();
				}
			}
		}.execute();
	}
	
	@Override
	public void releaseResource() {
		
	}
	//收到推送广播时刷新消息列表
	private class MsgReceiver extends BroadcastReceiver {
		private Context mContext;
		private IntentFilter mFilter;
		public MsgReceiver(Context context) {
			mContext = context;
			mFilter = new IntentFilter("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		}
		public MsgReceiver register() {
			mContext.registerReceiver(this, mFilter);
			return this;
		}
		public void unRegister() {
			mContext.unregisterReceiver(this);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessages();
		}
	}
	/**
	 * Plain adapter over the loaded notifications; a null list counts as zero rows.
	 */
	private class PushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private List<XGNotification> mData;
		public PushAdapter(Context context) {
			this.mContext = context;
		}
		public void setData(List<XGNotification> data) {
			this.mData = data;
			notifyDataSetChanged();
		}
		@Override
		public int getItemCount() {
			return this.mData != null ? this.mData.size() : 0;
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
			XGNotification item = mData.get(position);
			MessageViewHolder holder = (MessageViewHolder) h;
			holder.content.setText(item.getContent());
			 // Only values longer than 18 characters are split, so a 19-character "yyyy.MM.dd
			 // HH:mm:ss" gives the 10-character date and everything after the separator at index
			 // 10.
			 if (item.getUpdate_time() != null && item.getUpdate_time().length() > 18) {
				 String notificationdate=item.getUpdate_time().substring(0, 10);
			     String notificationtime=item.getUpdate_time().substring(11);
			     SimpleDateFormat  df=new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());//设置日期格式
			     
			    // Today's date, formatted the same way, is compared with the stored date: a match
			    // shows only the time, otherwise only the date.
			    if (df.format(Calendar.getInstance().getTime()).equals(notificationdate)) {
					holder.datetime.setText(notificationtime);
				} else {
			     holder.datetime.setText(notificationdate);
				}
			 } else {
				 // A null or too short timestamp shows the unknown-date text instead.
				 holder.datetime.setText(R.string.setting_msg_date_unknown);
			 }
		}
		@Override
		public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MessageViewHolder(View.inflate(parent.getContext(), R.layout.message_list_item, null));
		}
		public class MessageViewHolder extends RecyclerView.ViewHolder {
			TextView  msg_idv, titlev, content, datetime;
			/**
			 * Only content and text1 are looked up in the inflated row.
			 */
			public MessageViewHolder(View itemView) {
				super(itemView);
				content = (TextView) itemView.findViewById(android.R.id.content);
				datetime = (TextView) itemView.findViewById(android.R.id.text1);
			}
		}
	}

}
