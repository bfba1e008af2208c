/*
 * Shows the user's push notifications in a pull-to-refresh, load-more list, fetching them page by
 * page from a server and prepending any message that arrives by broadcast while the screen is
 * open. onCreate wires the list listeners, binds the adapter to the shared mList, starts the first
 * query and registers the receiver. queryMsgfromServer adjusts pageIndex before the request, and
 * its callback either rebuilds the list (refresh) or appends to it (load more), then notifies the
 * adapter. Tapping an item marks it read, saves that, opens the detail screen and sets the static
 * bRefresh flag that onResume uses to redraw the unread dots.
 */
package com.calmeto.mpos.money.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.core.ui.XListView;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.BaseActivity;
import com.calmeto.mpos.money.bean.BaseEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Logger2;
import unnamed.TaskCallback;

public class NotificationListActivity extends BaseActivity {

    private final String TAG = "JPush";
    private XListView notification_listview;
    private List<MessageInfo> mList;
    private NotificationListAdapter mAdapter;

    /**
     * pageIndex is the 1-based page last requested. pageTotal starts equal to it (1), so load-more
     * is refused until a successful refresh reports a count.
     */
    private int pageIndex = 1;
    private int pageTotal = pageIndex;
	 public static final String MESSAGE_RECEIVED_ACTION = "PUSH_MESSAGE_RECEIVED_ACTION";
	 /** The signature permission that the push-message broadcast is sent and received under. */
	 public static final String MESSAGE_PERMISSION = "com.calmeto.mpos.money.permission.PUSH_MESSAGE";
	 /**
	  * Static, so the flag is shared by every instance of this screen; onResume clears it.
	  */
	 private static boolean bRefresh = false;
	 private MessageReceiver mMessageReceiver;
	 
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        initTitleAndSlid(R.id.root, R.string.txt_wallet_msg);
        notification_listview = (XListView) findViewById(R.id.notification_listview);
        
        notification_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The adapter hands back the same object held in mList, so setBred below changes
            	// the list entry itself and the dot disappears once the adapter is notified.
            	MessageInfo info = (MessageInfo) parent.getAdapter().getItem(position);
            	Intent intent = new Intent(NotificationListActivity.this, NotificationDetailActivity.class);
            	intent.putExtra("title", info.getTitle());
            	intent.putExtra("date", info.getDate());
            	intent.putExtra("content", info.getContent());
            	bRefresh = true;
            	info.setBred(true);
            	//保存本地数据库
            	LitepalDBUtil.updateDBMsg(info);
            	startActivity(intent);
            }
        });

        notification_listview.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
            	// Type 0 is a refresh back to page 1, shown without the loading dialog.
            	queryMsgfromServer(0, false);
            }

            @Override
            public void onLoadMore() {
            	// With pageTotal 3 and pageIndex 3, 4 > 3 so the load stops with a toast; with
            	// pageIndex 2 the next page is fetched.
            	if (pageIndex + 1> pageTotal) {
            		notification_listview.stopLoadMore();
            		showToast("没有更多的数据！");
				}else{
					queryMsgfromServer(1, false);
				}
            }
        });
        mList = new ArrayList<MessageInfo>();
        mAdapter = new NotificationListAdapter(this, mList);
        notification_listview.setAdapter(mAdapter);
    	
    	initData();
    	registerMessageReceiver();
    }
    
    
    /**
     * type 0 reloads from page 1 and replaces mList; type 1 requests the next page and appends to
     * it. showloading only controls the dialog in onPreExecute.
     */
    private void queryMsgfromServer(final int type, final boolean showloading) {
    	MessageQueryTask queryTask = new MessageQueryTask(new TaskCallback() {
			
			@Override
			public void onPreExecute() {
				if (showloading) {
					showLoading("正在加载...");
				}
				
			}
			
			@Override
			public void onPostExecute(BaseEntity entity) {
				closeLoading();
				// On failure neither branch touches mList; refresh and load-more each report their
				// own outcome to the list view.
				if (entity.isSuccess()) {
					
					if (type == 0) {
						notification_listview.refreshSuccess();
						Logger2.info(TAG, "result:" + entity.getData());
						MessageQueryResult result = fromJson(entity.getData(), MessageQueryResult.class);
						// A count of 0 leaves the current list and pageTotal as they were.
						if (result.getCount() > 0) {
							pageTotal = getTotalPage(result.getCount());
							mList.clear();
							for (QueryMsgInfo info : result.getList()) {
								MessageInfo msginfo = new MessageInfo();
								// Server messages start out read; each one goes through
								// LitepalDBUtil.checkDBUnredMsg before it is added, after its
								// fields are filled.
								msginfo.setBred(true);
								msginfo.setCustomerno(MyReceiver.CustomerNo);
								msginfo.setMsgid(info.getMessageNo());
								msginfo.setTitle(info.getTitle());
								msginfo.setContent(info.getContent());
								msginfo.setDate(info.getPushTime());
								LitepalDBUtil.checkDBUnredMsg(msginfo);
								mList.add(msginfo);
							}
							mAdapter.notifyDataSetChanged();
						}
					}else {
						// Load-more keeps the existing rows and appends, without changing
						// pageTotal.
						notification_listview.loadMoreSuccess();
						Logger2.info(TAG, "result:" + entity.getData());
						MessageQueryResult result = fromJson(entity.getData(), MessageQueryResult.class);
						if (result.getCount() > 0) {
							for (QueryMsgInfo info : result.getList()) {
								MessageInfo msginfo = new MessageInfo();
								msginfo.setBred(true);
								msginfo.setCustomerno(MyReceiver.CustomerNo);
								msginfo.setMsgid(info.getMessageNo());
								msginfo.setTitle(info.getTitle());
								msginfo.setContent(info.getContent());
								msginfo.setDate(info.getPushTime());
								LitepalDBUtil.checkDBUnredMsg(msginfo);
								mList.add(msginfo);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					
				}else {
					Logger2.debug(TAG, "code:"+entity.getCode()+" msg:"+entity.getMsg());
					if (type == 0) {
						notification_listview.refreshFail();
					}else {
						// Undoes the increment made before the request, so a retry asks for the
						// same page again.
						pageIndex--;
						notification_listview.loadMoreFail();
					}
				}
			
			}
		});
    	// pageIndex is changed before queryMsgList runs, so the failure path above can rely on it
    	// already pointing at the requested page.
    	if (type == 0) {
			if (pageIndex > 1) {
				pageIndex = 1;
			}
			queryTask.queryMsgList(pageIndex);
		}else {
			++pageIndex;
			queryTask.queryMsgList(pageIndex);
		}
    }
    private int getTotalPage(int count){
    	// Ten items per page, rounded up: 25 gives 2 + 1 = 3 pages, 20 gives 2 + 0 = 2.
    	return count/10 + ((count%10==0)?0:1);
    }

    /**
     * Holds the activity's mList by reference, so changes made to mList show after
     * notifyDataSetChanged.
     */
    class NotificationListAdapter extends BaseAdapter {

        private Context aContext;
        private List<MessageInfo> aList;

        public NotificationListAdapter(Context context, List<MessageInfo> list) {
            aContext = context;
            aList = list;
        }

        @Override
        public int getCount() {
            return aList.size();
        }

        @Override
        public Object getItem(int position) {
            return aList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is given; recycled rows reuse the
            // ViewHolder kept in their tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(aContext).inflate(R.layout.list_item_notification, null);
                holder.iv_notification_dot = (ImageView)convertView.findViewById(R.id.iv_notification_dot);
                holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
                holder.tv_msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
                holder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The dot is shown only for unread messages; INVISIBLE keeps its space so rows stay
            // aligned.
            if (!aList.get(position).isBred()) {
				holder.iv_notification_dot.setVisibility(View.VISIBLE);
			}else {
				holder.iv_notification_dot.setVisibility(View.INVISIBLE);
			}
            // A null field leaves the text a recycled row already showed.
            if (null!=aList.get(position).getTitle())
                holder.tv_msg_title.setText(aList.get(position).getTitle());
            if (null!=aList.get(position).getDate())
                holder.tv_msg_date.setText(sliceDataString(aList.get(position).getDate()));
            if (null!=aList.get(position).getContent())
                holder.tv_msg_content.setText(aList.get(position).getContent());
            return convertView;
        }

        class ViewHolder {
            ImageView iv_notification_dot;
            TextView tv_msg_title;
            TextView tv_msg_date;
            TextView tv_msg_content;
        }
        
        private String sliceDataString(String date){
        	// Drops the first five and last three characters: a value shaped yyyy-MM-dd HH:mm:ss
        	// becomes MM-dd HH:mm. Strings shorter than eight characters throw.
        	return date.substring(5, date.length() - 3);
        }
    }
    
    private String getDateString(){
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	return format.format(new Date());
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with registerMessageReceiver in onCreate.
    	unregisterReceiver(mMessageReceiver);
    }
    
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // RECEIVER_NOT_EXPORTED exists only from API 33 on; with it the receiver gets only
        // broadcasts sent from inside this app. Before that, only senders that hold the
        // signature permission reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter, MESSAGE_PERMISSION, null);
        }
    }
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds an entry from the broadcast extras; bred defaults to false, so a message with
            // no flag shows as unread.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            	String mTitle = intent.getStringExtra("title");
                String mMessage = intent.getStringExtra("message");
                String mDate = intent.getStringExtra("date");
                boolean bred = intent.getBooleanExtra("bred", false);
        
                MessageInfo info = new MessageInfo();
                info.setBred(bred);
                info.setTitle(mTitle);
                info.setContent(mMessage);
                info.setDate(mDate);
                
                // Index 0 puts the newest message at the top of the list.
                mList.add(0, info);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	// Redraws after returning from the detail screen so the item marked read there loses its
    	// dot.
    	if (bRefresh) {
			bRefresh = false;
			mAdapter.notifyDataSetChanged();
		}
    }
    
    private void initData(){
    	queryMsgfromServer(0, true);
		
    }
}
