package de.alnevia.mobilecaredemo;

import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

/**
 * Container for objects created by user that include path, color and measuring widgets
 * <p/>
 * A help class that implements parcelable so that paths can be saved inside the activity
 */
public class PathContainer implements Parcelable
{
      /**
       * Color indices into the paint arrays built in init. NUMCOLORS is the array length, so
       * adding a color needs a new slot in init and a higher NUMCOLORS.
       */
      public static final int    BLUE           = 0;
      public static final int    GREEN          = 1;
      public static final int    ORANGE         = 2;
      public static final int    NUMCOLORS      = 3;
      
      private float              fWidth;                  // width of the bounding box
      private float              fHeight;                 // heigth of the bounding box
      private int                fColor         = BLUE;   // color to draw
      /**
       * Null until calcBoundingBox finds more than two vertices.
       */
      private PointF[]           fBoundingBox;            // points to draw bounding box
      private Vector<Point>      fPathVertices;           // vertices to draw path
      private Path               fPath;
      /**
       * Set to the first vertex added, or to vertex 0 when read from a parcel.
       */
      private Point              fDeleteButton;           // position of the deletion button
      
      // style paints
      private Paint[]            fTransparent;            // fill color transparent   
      private Paint[]            fSolidLight;             // border color light
      private Paint[]            fSolidDark;              // border color dark pattern
      private Paint              fBlack;                  // text color for bounding details
      private Paint              fCountPaint;             // text color as bounding box
      
      
      
      /**
       * Constructor
       */
      PathContainer()
      {
            init();
      }
      
      /**
       * Constructor
       * <p/>
       * constructor for taking a parcel to rebuild the path
       * @param   in a previously datastream with writeToParcel
       */
      PathContainer(Parcel in)
      {
            init();
            readFromParcel(in);
      }
      
      /**
       * Initialize global values
       */
      private void init()
      {
            fWidth         = 0;
            fHeight        = 0;
            fPathVertices  = new Vector<Point>();
            fPath          = new Path();
            fPath.moveTo(0,0);
            // With WINDING, areas enclosed by a self-crossing outline are filled too.
            fPath.setFillType(Path.FillType.WINDING);
            
            fTransparent    = new Paint[NUMCOLORS];
            fSolidLight     = new Paint[NUMCOLORS];
            fSolidDark      = new Paint[NUMCOLORS];
            
             // blue line with transparent blue fill color
            fTransparent[BLUE]       = new Paint(Paint.ANTI_ALIAS_FLAG);
            fTransparent[BLUE].setColor(0x7744ffff);
            // Rounds the corners of the drawn outline with a radius of 20.
            fTransparent[BLUE].setPathEffect(new CornerPathEffect(20));   
            
            fSolidLight[BLUE]  = new Paint(Paint.ANTI_ALIAS_FLAG);
            fSolidLight[BLUE].setColor(0xff22aaaa);
            
            fSolidDark[BLUE]  = new Paint(Paint.ANTI_ALIAS_FLAG);
            fSolidDark[BLUE].setColor(0xff118888);
            
             // green line with transparent green fill color
            fTransparent[GREEN]       = new Paint(Paint.ANTI_ALIAS_FLAG);
            fTransparent[GREEN].setColor(0x7744ff44);
            fTransparent[GREEN].setPathEffect(new CornerPathEffect(20));   
            
            fSolidLight[GREEN]  = new Paint(Paint.ANTI_ALIAS_FLAG);
            fSolidLight[GREEN].setColor(0xff22aa22);
            
            fSolidDark[GREEN]  = new Paint(Paint.ANTI_ALIAS_FLAG);
            fSolidDark[GREEN].setColor(0xff118811);
            
             // orange line with transparent orange fill color
            fTransparent[ORANGE]       = new Paint(Paint.ANTI_ALIAS_FLAG);
            fTransparent[ORANGE].setColor(0x77ff6600);
            fTransparent[ORANGE].setPathEffect(new CornerPathEffect(20)); 
            
            fSolidLight[ORANGE]  = new Paint(Paint.ANTI_ALIAS_FLAG);
            fSolidLight[ORANGE].setColor(0xffff9900);
            
            fSolidDark[ORANGE]  = new Paint(Paint.ANTI_ALIAS_FLAG);
            fSolidDark[ORANGE].setColor(0xffff6600);

            fBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
            fBlack.setColor(Color.BLACK);
            fBlack.setStyle(Paint.Style.STROKE);
            fBlack.setStrokeWidth(2);
            
            fCountPaint = new Paint();
            fCountPaint.setColor(Color.WHITE);
      }
      
      /**
       * add a point to the path vector
       * <p/>
       * @param   p    Point
       */
      void add(Point p)
      {
            // Only the vertex list grows; fPath is not extended here.
            fPathVertices.add(p);
            
            // set delete button on first assignment
            if(fPathVertices.size() == 1)
                  fDeleteButton = p;
      }
      
      /**
       * add a point to the path vector
       * <p/>
       * @param   x    x coordinate relative to control
       * @param   y    y coordinate relative to control
       */
      void add(float x, float y)
      {
            // The int casts truncate toward zero: 12.9 becomes 12, and -0.5 becomes 0.
            fPathVertices.add(new Point((int)x, (int)y)); 
            
            // set delete button on first assignment
            if(fPathVertices.size() == 1)
                  fDeleteButton = new Point((int)x, (int)y);  
      }      
      
      /**
       * calculate bounding box
       */
      void calcBoundingBox()
      {
            // Needs at least three vertices. With fewer, the box, width and height keep their
            // previous values, which are null and 0 at the start.
            if(fPathVertices.size() > 2)
            {
                  fBoundingBox = RotatingCalipers.getMinimumBoundingRectangle(fPathVertices);
                  
                  // Width is always the shorter side and height the longer. Sides of 40 and 30
                  // give width 30 and height 40.
                  if(fBoundingBox.length == 4)
                  {
                        double len1 = calcDistance(fBoundingBox[0], fBoundingBox[1]);
                        double len2 = calcDistance(fBoundingBox[1], fBoundingBox[2]);
                        if(len1 < len2)
                        {
                              fWidth = (float)len1;
                              fHeight = (float)len2;
                        }
                        else
                        {
                              fWidth = (float)len2;
                              fHeight = (float)len1;
                        }
                  }
            }
      }  
      
      private double calcDistance(PointF p1, PointF p2)
      {
            // Euclidean distance; (0,0) to (3,4) gives 5.
            return Math.sqrt((p1.x-p2.x) * (p1.x-p2.x) + (p1.y-p2.y) * (p1.y-p2.y));
      }
      
      /**
       * delete all points of the path
       * <p/>
       * for reset
       */
      void clear()
      {
            // Only the vertices are removed. The next add sets the delete button again, because
            // the size is then 1.
            fPathVertices.clear();
      }
      
      /**
       * get size
       */
      int size()
      {
            return fPathVertices.size();
      }
      
      /**
       * get point
       * <p/>
       * @param   position    position in vector
       * @returns Point       selected point from vector
       */
      Point get(int position)
      {
            return fPathVertices.get(position);
      }
      
      /**
       * get width
       */
      float getWidth()
      {
            return fWidth;
      }
      
      /**
       * get Height
       */
      float getHeigth()
      {
          return fHeight;
      }      
      
      /**
       * get BoundingBox
       */
      PointF[] getBoundingBox()
      {
            return fBoundingBox;
      }      
     
      /**
       * get Points
       */
      Vector<Point> getPoints()
      {
          // Returns the live vector, so changes made through it affect this container.
          return fPathVertices;
      }   
      
      /**
       * remove Point
       * <p/>
       * @param   position    position in vector
       */
      void remove(int position)
      {
          // Removing vertex 0 does not move the delete button.
          fPathVertices.remove(position);
      }          
      
      Point getDeleteButton()
      {
            return fDeleteButton;
      }
      
      void setDeleteButton(Point p)
      {
            fDeleteButton = p;
      }       
      
      void setDeleteButton(float x, float y)
      {
            fDeleteButton = new Point((int)x,(int)y);
      }       
      
      Path getPath()
      {
            return fPath;
      }
      
      int getColor()
      {
            return fColor;
      }
      
      void setColor(int color)
      {
            // Out-of-range values fall back to BLUE, so the paint getters index only within the
            // arrays.
            fColor = ((color >= 0) && (color < NUMCOLORS)) ? color : BLUE;
      }
      
      Paint getTransparentPaint()
      {
            return fTransparent[fColor];
      }
      
      Paint getSolidLightPaint()
      {
            return fSolidLight[fColor];
      }
      
      Paint getSolidDarkPaint()
      {
            return fSolidDark[fColor];
      }
      
      Paint getBlack()
      {
            return fBlack;
      }
      
      Paint getCountPaint()
      {
            return fCountPaint;
      }
      
      ///////////////////////////////////////////////////////////////
      // methods for Parcelable
      ///////////////////////////////////////////////////////////////    
      
      @Override
      public int describeContents() 
      {
            // No file descriptors are written.
            return 0;
      }


      // write locations, width, height and color to parcel
      // ORDER MUST BE THE SAME IN readFromParcel
      @Override
      public void writeToParcel(Parcel dest, int flags) 
      {
            // Layout: width, height, color, vertex count, then an x,y pair for each vertex. The
            // bounding box and delete button are not written: the box stays null after reading
            // until calcBoundingBox runs, and the delete button is taken from vertex 0.
            dest.writeFloat(fWidth);
            dest.writeFloat(fHeight);
            dest.writeInt(fColor);
            dest.writeInt(fPathVertices.size());
            for (int j = 0; j < fPathVertices.size(); j++)
            {
                  dest.writeInt(fPathVertices.get(j).x);
                  dest.writeInt(fPathVertices.get(j).y);
            }
      }     
     
      /**
       * Required for Parcelable; it rebuilds containers through the Parcel constructor.
       */
      public static final Parcelable.Creator<PathContainer> CREATOR
      = new Parcelable.Creator<PathContainer>() 
      {
            public PathContainer createFromParcel(Parcel in) 
            {
                  return new PathContainer(in);
            }
  
            public PathContainer[] newArray(int size) 
            {
                  return new PathContainer[size];
            }
      };
         
      public void readFromParcel(Parcel in)
      {
            // This is the order in which the constructor reads values
            fWidth = in.readFloat();
            fHeight = in.readFloat();
            fColor = in.readInt();
            
            int size = in.readInt();
            // Builds fPath from the vertices, with moveTo for the first and lineTo for the rest.
            for (int j = 0; j < size; j++)
            {
                  int x = in.readInt();
                  int y = in.readInt();
            	      
            	      fPathVertices.add(new Point(x, y));
            	   
            	      if(j == 0)
            	            fPath.moveTo(x, y);
            	      else
            	            fPath.lineTo(x, y);
           }
           
           // need to close path
           if(size > 0)
           {
                 fDeleteButton = fPathVertices.get(0);
                 // A final line back to vertex 0 closes the outline. With no vertices, the delete
                 // button and path stay as init left them.
                 fPath.lineTo(fPathVertices.get(0).x, fPathVertices.get(0).y);
           }
      }      
}
