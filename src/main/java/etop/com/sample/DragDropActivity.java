/*
 * Shows the fields of the template named by the TemplateTitle extra in a vertical list whose rows
 * can be reordered by dragging. onCreate builds an ItemTouchHelper on an ItemMoveCallback around
 * the adapter, attaches it to the RecyclerView, and passes this activity to the adapter as its
 * OnDragStartListener, so a row can call onStartDrag to begin a drag through the shared helper.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.MetaDataFieldArrangeAdapter;
import etop.com.sample.adapter.OnDragStartListener;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;

public class DragDropActivity extends AppCompatActivity implements OnDragStartListener
{
	/*declarations*/
	Context context;
	Activity activity;

	ImageView backButton;
	RecyclerView recyclerView;
	MetaDataFieldArrangeAdapter adapter;
	ItemTouchHelper itemTouchHelper;
	ArrayList<MetaDataField> items = new ArrayList<>();
	/**
	 * Stays empty when the TemplateTitle extra is absent, and is then used as-is for the adapter
	 * and the field lookup.
	 */
	String templateTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drag_drop);

		context = this;
		activity = this;

		if (getIntent().hasExtra("TemplateTitle"))
			templateTitle = getIntent().getStringExtra("TemplateTitle");

		recyclerView = (RecyclerView)findViewById(R.id.rv_meta_data_fields_rearrange);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(mLayoutManager);
		adapter = new MetaDataFieldArrangeAdapter(this,activity, this, templateTitle);

		// ItemMoveCallback wraps the adapter so drag moves reach it; itemTouchHelper is assigned
		// here, before items load, so onStartDrag has a helper to use.
		ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		recyclerView.setAdapter(adapter);
		loadItems();

		backButton = (ImageView)findViewById(R.id.iv_back);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Called by the adapter through OnDragStartListener to start dragging the given row with the
	 * helper created in onCreate.
	 */
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder)
	{
		itemTouchHelper.startDrag(viewHolder);
	}

	private void loadItems()
	{
		// Replaces items with the template's fields looked up by templateTitle and hands them to
		// the adapter.
		items = Utils.getCoupleListWithLabel(activity, templateTitle);
		adapter.addAll(items);
	}


}
