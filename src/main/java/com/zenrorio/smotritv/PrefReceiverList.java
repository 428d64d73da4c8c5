/*
 * Shows the stored list of receivers inside a preference row, as a list view sized to fit all its
 * rows. refresh reads the services from the shared holder and replaces each stored address with
 * the one the controller maps from the service name. It then hands the list and the current
 * receiver to the adapter and, once the view is bound, redraws and resizes the list. onBindView
 * wires the list and its empty-state label. It also adds click handlers that pass the tapped
 * receiver and its connected flag to the registered listeners.
 */
package com.zenrorio.smotritv;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.smotritv.discovery.ServicesListHolder;
import com.zenrorio.smotritv.mdns.ServiceInfo;
import com.zenrorio.smotritv.mdns.SystemHelper;
import com.zenrorio.smotritv.receiver.MasterController;

import java.util.List;

public class PrefReceiverList extends Preference {

    protected ListView _view;
    protected RecentReceiversAdapter _adapter;
    /**
     * Starts as an empty ServiceInfo until a current receiver is set; the adapter compares rows
     * against it for highlighting.
     */
    protected ServiceInfo _current = new ServiceInfo();
    protected OnRecentItemClickListener _clickListener;
    protected OnRecentItemClickListener _longClickListener;

    /**
     * Used for both short and long taps, with the connected flag taken from the adapter for the
     * tapped position.
     */
    public static interface OnRecentItemClickListener {
        public void OnItemClick(ServiceInfo info, boolean isConnected);
    }

    /**
     * Setting the current receiver reloads the rows right away, so the highlight moves to the new
     * one.
     */
    public void setCurrentReceiver(ServiceInfo current) {
        _current = current;
        refresh();
    }

    public ServiceInfo getCurrentReceiver() {
        return _current;
    }

    class RecentReceiversAdapter extends BaseServiceAdapter {

        private Context _context;

        public RecentReceiversAdapter(Context context) {
            _context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.recent_receiver_item, parent, false);
            }
            ServiceInfo info = get(position);
            TextView name = (TextView)convertView.findViewById(R.id.recent_receiver_name);
            name.setText(info.getUiName());
            TextView ip = (TextView)convertView.findViewById(R.id.recent_receiver_ip);
            ip.setText(info.getIpAddress());

            TextView connection = (TextView)convertView.findViewById(R.id.recent_receiver_is_connected);
            connection.setText(info.getSSId());

            RemoteControlApplication.setAwesomeFont(convertView.findViewById(R.id.recent_receiver_icon));

            // The row matching the current receiver gets the highlight background; other rows
            // become transparent, which also clears a recycled row.
            boolean current = compareServices(_current, info);

            if (current) {
                convertView.setBackgroundResource(R.color.recent_receiver_current_bg);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            // receivers on the current Wi-Fi network are drawn lighter
            int colorId = Color.DKGRAY;
            if(info.getSSId().equals(SystemHelper.getCurrentSSId())) {
                colorId = Color.LTGRAY;
            }
            connection.setTextColor(colorId);
            ip.setTextColor(colorId);
            name.setTextColor(colorId);

            return convertView;
        }

    }

    public PrefReceiverList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PrefReceiverList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrefReceiverList(Context context) {
        super(context);
        init();
    }

    protected void init() {
        _adapter = new RecentReceiversAdapter(getContext());
        // Loads the saved services before any refresh reads them from the holder.
        ServicesListHolder.Instance.LoadServicesList();
        // The widget layout holds the list view that onBindView looks up.
        setWidgetLayoutResource(R.layout.recent_receivers);
    }

    public void setClickListener(OnRecentItemClickListener listener) {
        _clickListener = listener;
    }

    public void setLongClickListener(OnRecentItemClickListener listener) { _longClickListener = listener; }

    public void refresh() {
        List<ServiceInfo> servers = ServicesListHolder.Instance.GetServices();
        for(ServiceInfo sInfo : servers)
        {
            String tempIp = MasterController.getInstance().translateIdToIp(sInfo.getName());
            // An empty mapping leaves the stored address as it is.
            if(!tempIp.isEmpty())
            {
                if(!tempIp.equals(sInfo.getIpAddress()))
                    sInfo.setIpAddress(tempIp);
            }
        }
        _adapter.setReceivers(servers);
        _adapter.setCurrent(_current);

        // Before the view is bound, only the adapter data changes; onBindView sizes the list
        // later.
        if (_view != null) {
            _adapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(_view);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        _view = (ListView)view.findViewById(R.id.recent_receivers);

        // The label is added beside the list and shown in its place while the adapter has no rows.
        TextView empty = new TextView(view.getContext());
        ViewGroup parent = (ViewGroup)_view.getParent();
        if (parent != null) {
            parent.addView(empty);
        }
        empty.setText(R.string.recent_empty);
        empty.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        empty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _view.setEmptyView(empty);

        _view.setAdapter(_adapter);
        _view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceInfo info = _adapter.get(position);

                if (_clickListener != null) {
                    _clickListener.OnItemClick(info, _adapter.isConnected(position));
                }

            }
        });
        _view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean result = false;
                ServiceInfo info = _adapter.get(position);
                // A long tap counts as handled only when a listener is set; otherwise false tells
                // the list it was not handled.
                if(_longClickListener != null) {
                    _longClickListener.OnItemClick(info, _adapter.isConnected(position));
                    result = true;
                }

                return result;
            }
        });

        setListViewHeightBasedOnChildren(_view);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // There is nothing to size until an adapter is attached.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // All lists have the same height!
        listView.measure(0, 0);
        // Measuring with 0 specs means no size limit, and the measured height is taken as one row,
        // e.g. 48 px and 3 rows give 144.
        int totalHeight = listView.getMeasuredHeight() * listAdapter.getCount();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so count minus one are added, e.g. 144 plus 2 × 2 px
        // gives 148.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
