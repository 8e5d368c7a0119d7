/*
 * Shows the images stored for one list reference as a grid of thumbnails read from the
 * ObjectImages table, and lets the user take a new picture or open one image in a viewer activity.
 * onCreate reads the list reference, patient number, form flag and preselected ids from the intent
 * and picks a layout. initGUI then wires the buttons, and initImageGrid builds fImageMapToId,
 * which maps grid positions to row ids for the click handlers and the adapter. When called from a
 * form, each cell carries a checkbox that edits fSelectedImages, and the selection button returns
 * that list as the result. After the camera or viewer returns, onActivityResult refreshes the
 * empty message, redraws the grid and rereads the map.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Class which displays images as thumbnails on a grid.
 */
public class GalleryActivity extends Activity
{
  /******************************
   * Constants
   ******************************/
  public static final int CAMERA_FINISHED    = 1;
  /**
   * Request codes passed to startActivityForResult; onActivityResult refreshes the grid for either
   * of them.
   */
  public static final int VIEWIMAGE_FINISHED = 2;


  /******************************
   * Member variables.
   ******************************/
  private GridView fGridView;
  private DatabaseHelper fDbHelper;
  /**
   * Used as the LISTREF filter in every ObjectImages query here, and together with the patient
   * number to build the image folder path.
   */
  private long fListRef;
  private String fListPatientNumber;
  /**
   * Index is the grid position and value is the ObjectImages _id. Position i here is paired with
   * row i of the adapter's own query, which uses the same LISTREF filter.
   */
  private ArrayList<Integer> fImageMapToId;

  private boolean fCalledFromForm = false;
  /**
   * Ids of checked images; a check adds an id and an uncheck removes the first equal one.
   */
  private ArrayList<Integer> fSelectedImages;


  /**
   * Initializes some member variables. Sets the layout of the screen.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // get link to db
    fDbHelper = new DatabaseHelper(this);

    // get the parameters of the intent
    Bundle b = getIntent().getExtras();
    fListRef           = b.getLong("ListRef");
    fListPatientNumber = b.getString("ListPatientNumber");
    fCalledFromForm    = b.getBoolean("CalledFromForm");
    fSelectedImages    = b.getIntegerArrayList("SelectedImages");
    // With no list passed in, an empty list lets the checkbox loops and the returned result work
    // unchanged.
    if (fSelectedImages == null)
    {
      fSelectedImages = new ArrayList<Integer>();
    }

    // Either layout must provide the views looked up in initGUI and initEmptyMessage, because both
    // are called for both modes.
    if (fCalledFromForm)
    {
      setContentView(R.layout.gallery_called_from_report);
    }
    else
    {
      setContentView(R.layout.gallery_grid);
    }

    // set up the GUI and load the images
    initGUI();
    // Must run after initGUI, which sets fGridView, because the adapter and item listener are
    // attached to it here.
    initImageGrid();
  }


  /**
   * Closes the db connection on destroy.
   */
  @Override
  public void onDestroy()
  {
    if (fDbHelper != null)
    {
      fDbHelper.close();
    }
    super.onDestroy();
  }


  /**
   * Called when back button is clicked.
   */
  public void onBackClick(View view)
  {
    finish();
  }


  /**
   * Overwritten to disable search.
   */
  @Override
  public boolean onSearchRequested()
  {
    return false;
  }


  /**
   * Called when some other activity has finished.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The result code is not checked, so the grid is refreshed after any return from the camera or
    // the viewer, including a cancel.
    if ( (requestCode == CAMERA_FINISHED) || (requestCode == VIEWIMAGE_FINISHED) )
    {
      if (fGridView != null)
      {
        initEmptyMessage();              // re-set empty message, may be changed
        fGridView.invalidateViews();     // force a redraw of the data
        // getCount queries the database directly, so only the position-to-id map needs rereading
        // here, for example after the viewer deleted an image.
        rereadImageMap();                // re-read database because of delete

        if (fCalledFromForm)
        {
          // re-set the visibility of the make selection button
          ImageButton addButton = (ImageButton) findViewById(R.id.bt_make_selection);
          // initEmptyMessage can only hide this button, never show it, so it is shown again here
          // after each return.
          addButton.setVisibility(View.VISIBLE);
        }
      }
    }
  }


  /**
   * Initializes GUI elements of the screen. Sets events.
   */
  private void initGUI()
  {
    fGridView = (GridView) findViewById(R.id.GalleryGrid);

    // buttons
    ImageButton addButton = (ImageButton) findViewById(R.id.bt_make_selection);
    ImageButton camButton = (ImageButton) findViewById(R.id.bt_new_pic);

    initEmptyMessage();

    camButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent i = new Intent();
        i.setClass(v.getContext(), CameraActivity.class);
        i.putExtra("ListRef",           fListRef);
        i.putExtra("ListPatientNumber", fListPatientNumber);
        // CAMERA_FINISHED makes onActivityResult reload the grid, so a new picture appears on
        // return.
        startActivityForResult(i, CAMERA_FINISHED);
      }
    });

    if (fCalledFromForm)
    {
      addButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // sent back array of marked images
          Intent i = new Intent();
          // Only this path sets RESULT_OK; leaving through onBackClick finishes without a result,
          // which Android reports as RESULT_CANCELED.
          i.putExtra("SelectedImages", fSelectedImages);
          setResult(Activity.RESULT_OK, i);
          finish();
        }
      });
    }
  }


  /**
   * Sets the correct message if the list is empty.
   */
  private void initEmptyMessage()
  {
    LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
    ImageButton addButton  = (ImageButton)  findViewById(R.id.bt_make_selection);

    // With zero images the empty view replaces the grid; otherwise the grid is shown and the empty
    // view is removed.
    if (DatabaseUtils.getNumImagesForListRef(fDbHelper, fListRef) == 0)
    {
      emptyView.setVisibility(View.VISIBLE);
      fGridView.setVisibility(View.GONE);

      if (fCalledFromForm)
      {
        // in this case hide the make selection button
        addButton.setVisibility(View.GONE);
      }
    }
    else
    {
      emptyView.setVisibility(View.GONE);
      fGridView.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Reads the image ids for a list item.
   */
  private void initImageGrid()
  {
    fImageMapToId = new ArrayList<Integer>();

    // get data from db
    SQLiteDatabase sql = fDbHelper.getReadableDatabase();
    Cursor cursor = sql.query("ObjectImages",
                              new String[] {"_id"},
                              "LISTREF = " + fListRef, null, null, null, null);
    // Rows are read by position; a position that cannot be reached is skipped, leaving the map
    // shorter.
    for (int i=0; i<cursor.getCount(); i++)
    {
      if (cursor.moveToPosition(i))
      {
        fImageMapToId.add(cursor.getInt(0));
      }
    }

    // close cursor
    if ( (cursor != null) && !cursor.isClosed() )
    {
      cursor.close();
    }

    // set up a click listener to start the viewing of an image
    fGridView.setAdapter(new ImageAdapter(this));
    // Handles taps on whole grid cells; in form mode getView also puts its own click listener on
    // the image.
    fGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        startViewImage(position);
      }
    });
  }


  /**
   * Starts an image view based on the given position.
   */
  private void startViewImage(int position)
  {
    // Positions beyond the map are ignored, for example when the adapter count already includes an
    // image that the map has not been reread for.
    if (fImageMapToId.size() > position)
    {
      startViewImageAbsolute(fImageMapToId.get(position));
    }
  }


  /**
   * Starts an image view based on the given id. Opens the intent.
   */
  private void startViewImageAbsolute(int id)
  {
    System.gc();

    String filename = "", comment = "", date = "", time = "";
    int ismarked = 0, size1 = 0, size2 = 0, size3 = 0;
    String name1 = "", name2 = "", name3 = "";

    // get data from db
    SQLiteDatabase sql = fDbHelper.getReadableDatabase();
    Cursor cursor = sql.query("ObjectImages",
        new String[] {"FILENAME", "COMMENT", "DATE", "ISMARKED", "SIZE1", "SIZE2", "SIZE3", "NAME1", "NAME2", "NAME3"},
        "_id = " + id, null, null, null, null);

    if (cursor.moveToFirst())
    {
      filename = cursor.getString(0);
      comment  = cursor.getString(1);
      date     = cursor.getString(2);
      // The time must be taken from the raw value before the next line overwrites date with its
      // date part.
      time     = StringUtils.getTime(date);
      date     = StringUtils.getDate(date);

      ismarked = cursor.getInt(3);

      // The sizes and names are read only for marked images; otherwise they keep 0 and the empty
      // string in the extras.
      if (ismarked > 0)
      {
        size1 = cursor.getInt(4);
        size2 = cursor.getInt(5);
        size3 = cursor.getInt(6);
        name1 = cursor.getString(7);
        name2 = cursor.getString(8);
        name3 = cursor.getString(9);
      }
    }

    // close cursor
    if ( (cursor != null) && !cursor.isClosed() )
    {
      cursor.close();
    }

    // filename stays empty when no row has this id, so no viewer is started.
    if (!filename.equals(""))
    {
      // For list ref 7 and file "a.jpg" this gives DCA_IMAGES_DIR + "/7_" + the cleaned patient
      // number + "/a.jpg".
      String fullFilename = FilesystemUtils.DCA_IMAGES_DIR + "/" + fListRef + "_"
                            + FilesystemUtils.replaceInvalidChars(fListPatientNumber) + "/" + filename;

      Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
      intent.putExtra("FullFilename",     fullFilename);
      intent.putExtra("Filename",         filename);
      intent.putExtra("Comment",          comment);
      intent.putExtra("Date",             date);
      intent.putExtra("Time",             time);
      intent.putExtra("ListRef",          fListRef);
      intent.putExtra("ListPatientNumber", fListPatientNumber);
      intent.putExtra("IsMarked",         ismarked);
      intent.putExtra("Size1",            size1);
      intent.putExtra("Size2",            size2);
      intent.putExtra("Size3",            size3);
      intent.putExtra("Name1",            name1);
      intent.putExtra("Name2",            name2);
      intent.putExtra("Name3",            name3);
      startActivityForResult(intent, VIEWIMAGE_FINISHED);
    }
  }


  /**
   * Rereads the images in the current list, i.e. the image map.
   */
  private void rereadImageMap()
  {
    // get data from db
    SQLiteDatabase sql = fDbHelper.getReadableDatabase();
    Cursor cursor = sql.query("ObjectImages",
                              new String[] {"_id"},
                              "LISTREF = " + fListRef, null, null, null, null);
    // Cleared and refilled in place, so every reader of fImageMapToId sees the new ids without
    // being reassigned.
    fImageMapToId.clear();
    for (int i=0; i<cursor.getCount(); i++)
    {
      if (cursor.moveToPosition(i))
      {
        fImageMapToId.add(cursor.getInt(0));
      }
    }

    // close cursor
    if ( (cursor != null) && !cursor.isClosed() )
    {
      cursor.close();
    }
  }


  /**
   * Image adapter which manages thumbnails.
   */
  private class ImageAdapter extends BaseAdapter
  {
    private LayoutInflater fInflater;

    public ImageAdapter(Context context)
    {
      fInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
      // Counted in the database on every call, so it can get ahead of fImageMapToId until
      // rereadImageMap runs.
      return DatabaseUtils.getNumImagesForListRef(fDbHelper, fListRef);
    }

    @Override
    public Object getItem(int position)
    {
      // Item and item id are both the position; the real row id is looked up through
      // fImageMapToId.
      return position;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      // convertView is not reused; a new cell is inflated on every call.
      View view = null;

      if (fCalledFromForm)
      {
        view = fInflater.inflate(R.layout.gallery_adapter, null);
      }
      else
      {
        view = fInflater.inflate(R.layout.gallery_simple_adapter, null);
      }

      ImageView image = (ImageView) view.findViewById(R.id.adapter_image);
      TextView text   = (TextView)  view.findViewById(R.id.adapter_text);
      CheckBox checkbox = null;

      if (fCalledFromForm)
      {
        // re-read the image map if the position lies beyond it
        if (position >= fImageMapToId.size())
        {
          // Rereads when the database holds more images than the map, so the get(position) calls
          // below stay in range.
          rereadImageMap();
        }

        // set the check box from the passed array
        checkbox = (CheckBox) view.findViewById(R.id.adapter_checkbox);
        for (int i=0; i<fSelectedImages.size(); i++)
        {
          // compareTo compares Integer values, since == would compare object references.
          if (fSelectedImages.get(i).compareTo(fImageMapToId.get(position)) == 0)
          {
            checkbox.setChecked(true);
            break;
          }
        }
      }

      // get data from db
      SQLiteDatabase sql = fDbHelper.getReadableDatabase();
      // One query per cell, with moveToPosition selecting this cell's row from all images of the
      // list.
      Cursor cursor = sql.query("ObjectImages",
                                new String[] {"THUMBNAIL", "DATE"},
                                "LISTREF = " + fListRef, null, null, null, null);

      if (cursor.moveToPosition(position))
      {
        Bitmap bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length);
        image.setImageBitmap(bitmap);

        String date = cursor.getString(1);
        date = StringUtils.getDate(date);
        text.setText(date);
      }

      if (fCalledFromForm)
      {
        image.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            startViewImage(position);
          }
        });

        checkbox.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // test if checked or not, adjust array
            CheckBox checkbox = (CheckBox) v;
            // The checkbox has already toggled when the click listener runs, so unchecked means
            // the user just cleared it and its id is removed.
            if (!checkbox.isChecked())
            {
              for (int i=0; i<fSelectedImages.size(); i++)
              {
                if (fSelectedImages.get(i).compareTo(fImageMapToId.get(position)) == 0)
                {
                  // delete this one
                  fSelectedImages.remove(i);
                  break;
                }
              }
            }
            else
            {
              // add a new one
              fSelectedImages.add(fImageMapToId.get(position));
            }
          }
        });
      }

      // close cursor
      if ( (cursor != null) && !cursor.isClosed() )
      {
        // The listeners above do not read the cursor, so it can be closed before the view is
        // returned.
        cursor.close();
      }

      return view;
    }
  }

}
