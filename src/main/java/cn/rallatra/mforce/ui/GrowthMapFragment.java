/*
 * Lets the user pick or edit a location shown on a map and returns it as JSON. With a "growth_map"
 * argument the stored position is shown and a delete button appears. Without one, a LocationFinder
 * is started with this fragment as both location and address listener, and its results fill the
 * map, the coordinates and the address text. Confirm packs the address text and current
 * coordinates into a Position and finishes with it. Delete opens a confirm dialog whose handler
 * finishes with an empty extra. onDestroyView releases the finder and dismisses the dialog.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.MapImageView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.location.AddressListener;
import cn.rallatra.mforce.widget.common.location.AddressResult;
import cn.rallatra.mforce.widget.common.location.LocationFinder;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.LocationInfo;
import cn.rallatra.mforce.widget.common.location.LocationListener;
import cn.soldalix.mforce.R;

public final class GrowthMapFragment extends DualPanelFragment implements
		View.OnClickListener, AddressListener, LocationListener {

	// Geo坐标(显示地图)
	private MapImageView mapView;
	/**
	 * 181 is outside every valid longitude and latitude, so these start at a value no real fix
	 * produces. A location result or the stored position overwrites them.
	 */
	private double longitude = 181;
	private double latitude = 181;
	private ProgressBar progressBar;
	// 当前的显示坐标(中文名称)
	private TextView addressView;
	// 定位服务
	private LocationFinder locationService;

	// 提示
	private TextView hintView;

	/**
	 * Parsed from the arguments; when it is non-null, onViewCreated takes the edit path instead of
	 * starting location lookup.
	 */
	private Position growthMap;
	
    // dialog
    private AlertDialog deleteDialog;
    
    private Button deleteButton;

	/**
	 * Arguments are set only when the extra is present, so a new pick has no arguments and
	 * onViewCreated starts the location finder.
	 */
	public static GrowthMapFragment newInstance(Intent intent) {
		GrowthMapFragment fragment = new GrowthMapFragment();

		// 编辑模式
		if (intent != null && intent.hasExtra("growth_map")) {
			Bundle bundle = new Bundle();
			bundle.putString("growth_map", intent.getStringExtra("growth_map"));
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onAddressResult(int resultCode, AddressResult result) {
		// A null result or an empty address is ignored, and text already in the view is kept. This
		// means a name loaded from the stored position or an earlier result is never overwritten.
		final String address = (result != null) ? result.getAddress() : null;
		if (!StringUtil.isEmpty(address) && addressView.length() <= 0) {
			addressView.setText(address);
		}
	}

	@Override
	public void onLocationResult(int resultCode, LocationInfo locationInfo) {
		// Result code 1 is taken as success; any other code hides the progress bar, shows the
		// empty-location toast and reveals the hint.
		if (resultCode == 1) {
			// 停止定位服务
			if (null != locationService) {
				// The finder is stopped after the first successful result, and the coordinates
				// stored below are the ones confirm will send.
				locationService.stop();
			}

			longitude = locationInfo.getLongitude();
			latitude = locationInfo.getLatitude();

			// Geo坐标(经度与维度)
			mapView.setLocation(locationInfo.getLongitude(),
					locationInfo.getLatitude());

			progressBar.setVisibility(View.GONE);
		} else {
			showShortToast(R.string.widget_location_empty);
			progressBar.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn: {
			getActivity().onBackPressed();
			break;
		}
		case R.id.growth_del: {
			if (deleteDialog == null) {
				// The dialog is built once and reused on later clicks; onDestroyView nulls it, so
				// a recreated view builds a fresh one.
				deleteDialog = UiUtils.createDialog(getActivity());
				deleteDialog.setTitle(getString(R.string.tip));
				deleteDialog.setMessage(getString(R.string.growth_weight_del_message));
				deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new GrowthMapDeleteListener(this));
				deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
				deleteDialog.setOnDismissListener(new GrowthMapDismissListener(this));
			}
			if (!deleteDialog.isShowing()) {
				deleteDialog.show();
			}
			break;
		}
		case R.id.title_right_btn: {
			// Confirm is gated on the address text, not the coordinates: an empty text only shows
			// a toast and the screen stays open.
			String areaStr = addressView.getText().toString();
			if (StringUtil.isEmpty(areaStr)) {
				showShortToast(R.string.widget_location_empty);
			} else {
				Position tempGrow = new Position();
				tempGrow.setName(areaStr);
				// Coordinates travel as strings, e.g. a latitude of 31.2 is sent as "31.2".
				tempGrow.setLatitude(String.valueOf(latitude));
				tempGrow.setLongitude(String.valueOf(longitude));
				Intent intent = new Intent();
				intent.putExtra("growth_map", tempGrow.toJson());
				finishWithResult(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.grow_address_map, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止定位服务
		if (locationService != null) {
			// The finder exists only on the new-pick path; releasing and nulling it keeps a later
			// view from touching a released instance.
			locationService.release();
			locationService = null;
		}
		// A dialog still showing is dismissed before its host view goes away, then dropped so the
		// next click rebuilds it.
		if (deleteDialog != null) {
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}

	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		// 标题
		UiUtils.setTitleTextRes(getActivity(), R.string.growth_map_title);
		UiUtils.setTitleLeftBackImage(root, this);

		UiUtils.setupTitleRightImageButton(root, this, R.drawable.ic_ok);
		
		TextView keyView = (TextView) root.findViewById(R.id.widget_form_item_key);
		keyView.setText(R.string.growth_map_key);

		mapView = (MapImageView) root.findViewById(R.id.widget_map);
		progressBar = (ProgressBar) root.findViewById(R.id.widget_progress);

		addressView = (TextView) root.findViewById(R.id.widget_form_item_value);
		hintView = (TextView) root.findViewById(R.id.widget_text);
		deleteButton= (Button) root.findViewById(R.id.growth_del);
		Bundle args = getArguments();
		if (args != null && args.containsKey("growth_map")) {
			growthMap = Position.fromJson(args.getString("growth_map"));
		} 

		if (growthMap != null) {
			// The stored strings are parsed back with Double.parseDouble, which throws on a null
			// or non-numeric value.
			longitude = Double.parseDouble(growthMap.getLongitude());
			latitude = Double.parseDouble(growthMap.getLatitude());
			mapView.setLocation(longitude, latitude);
			addressView.setText(growthMap.getName() != null ? growthMap.getName() : "");
			progressBar.setVisibility(View.GONE);
			// Delete is offered only in edit mode; a fresh pick has nothing stored to remove.
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(this);
		}else {
			// 创建定位服务
			locationService = new LocationFinder(getActivity()
					.getApplicationContext(), this, this);
			locationService.configure(LocationHelper.getInstance(getActivity())
					.getMapKey());
			locationService.start();
		}
	}
}
