/*
 * Shows a ticket for the Task passed as a parcelable extra under Task.TAG: a title with the task
 * name, a message chosen by whether it is a simple ticket, and a simple or full detail fragment.
 * updateTotalPrice is public so a caller can update the total line.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.fragment.TicketDetailFragment;
import cn.cyvevo.app.ui.fragment.TicketDetailSimpleFragment;
import cn.cyvevo.app.utils.AppUtils;

public class TicketDetailActivity extends BaseActivity {
	/** 当前的任务 */
	private Task task;
	
	/** 显示总的花费 */
	private TextView priceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		setTitle(R.string.title_activity_ticket_detail);
		task = getIntent().getParcelableExtra(Task.TAG);

		// Without a task it shows a toast and finishes, leaving priceView null, so
		// updateTotalPrice may only be called after a task was received.
		if (task == null) {
			AppUtils.shortToast(this, R.string.hint_get_ticket_task_failure);
			finish();
		} else {
			((TextView) findViewById(android.R.id.title)).setText(getString(
					R.string.text_ticket_title, task.name));
			((TextView) findViewById(android.R.id.text2)).setText(getString(
					task.isSimpleTicket() ? R.string.text_help_detail_message
							: R.string.text_real_ticket_message, task
							.getTipTypeName(this)));
			priceView = (TextView) findViewById(android.R.id.text1);
			replaceFragment(
					task.isSimpleTicket() ? TicketDetailSimpleFragment.newInstance(task) : TicketDetailFragment.newInstance(task),
					R.id.fl_ticket_detail, false);
		}
	}

	/**
	 * 更新显示的总额
	 * 
	 * @param total
	 *            总额
	 */
	public void updateTotalPrice(int total) {
		// The total is formatted by Task.getAward, which is told whether the task's tip type is
		// money.
		priceView.setText(Task.getAward(this, task.isTipTypeMoney(), total));
	}
}
