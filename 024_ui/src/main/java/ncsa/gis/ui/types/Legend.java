package ncsa.gis.ui.types;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.units.UnitUtil;
import ncsa.gis.util.FormatUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.gis.util.RasterUtils;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.Symbolizer;
import org.geotools.styling.TextSymbolizer;

/**
 * Class which returns a list of strings and images representing
 * the legend of a layer.
 */
public class Legend {
	private final Logger logger = Logger.getLogger(getClass());
	
	private Style style;
	private GISMapLayer layer;
	
	public Legend(GISMapLayer mapLayer) {
		layer = mapLayer;
		style = layer.getStyle();
	}
	
	
	/**
	 * Builds the legend from the first FeatureTypeStyle only, with images created against comp.
	 * Layers with 3D bar identifiers get bar entries instead of rule entries, never both.
	 */
	public LegendEntry [] getLegendEntries( Composite comp ) {
		//List of legend entries (text and image)
		List<LegendEntry> legend = new LinkedList<LegendEntry>();
		
		//Get all the feature type styles for the layer.
		//Only the first FeatureTypeStyle is used below.
		FeatureTypeStyle [] fts = style.getFeatureTypeStyles();
		
		//********** 3D Bar styling
		{
			
			// The style must have at least one FeatureTypeStyle, or fts[0] throws.
			String [] maeVizSemanticTypes = fts[0].getSemanticTypeIdentifiers();
			
			List<String> maeVizLayers = new LinkedList<String>();
			for( String semanticType : maeVizSemanticTypes ) {
				if( semanticType.startsWith("maeviz-3DBar") )
					maeVizLayers.add(semanticType);
			}
			
			if( maeVizLayers.size() > 0 ) {
				LegendEntry le = new LegendEntry();
				le.setSymImage(null);
				le.setLabel( Messages.getString("Legend.3dBars") ); //$NON-NLS-1$
				legend.add(le);
				
				@SuppressWarnings("unchecked") //$NON-NLS-1$
				Map<String,String> [] barMap = new HashMap[ maeVizLayers.size() ];
				for( int barIndex = 0; barIndex < barMap.length ; barIndex++ )
					barMap[barIndex] = new HashMap<String,String>();
				
				for( String layerInfo : maeVizLayers ) {
					//e.g., "maeviz-3DBar:Population Density:#FFFF00:3"
					String [] layerParts = layerInfo.split(":");
					// The fourth part is a 1-based bar height, so "…:3" lands in barMap[2].
					// Heights must run 1..n, where n is the number of 3DBar identifiers, or
					// indexing throws. A repeated height overwrites the earlier field and color.
					int height = Integer.parseInt(layerParts[3])-1;
					barMap[height].put( "field", layerParts[1] ); //$NON-NLS-1$
					barMap[height].put( "color", layerParts[2] ); //$NON-NLS-1$
				}
				
				// Bars are listed from the highest height down to 1.
				for( int i = barMap.length-1; i >= 0; i-- ) {
					le = new LegendEntry();
					le.setSymImage( StyleUtils.generateSymbolImage(comp, barMap[i].get("color") ) ); //$NON-NLS-1$
					le.setLabel( barMap[i].get("field") ); //$NON-NLS-1$
					legend.add(le);
				}
			}
			else {
				//retrieve all the rules of the first feature type style
				Rule [] rules = fts[0].getRules();
				
				//if we have more than one rule, we must be doing ranged styling,
				//so include some information in the legend to describe that...
				// Also, we need to figure out what the units are
				String units = "";
				Metadata ruleFieldMetadata = null;
				// More than one rule means ranged styling. The header names the field from the
				// first rule, and that field's units are appended to every rule label.
				if( rules.length > 1 ) {
					//string describing the field that this rule is based on
					String ruleFieldName = StyleXMLUtils.getRangedStyleFieldName(rules[0]);
					
					LegendEntry le = new LegendEntry();
					le.setSymImage(null);
					le.setLabel(	Messages.getString("Legend.rangedBy") + ruleFieldName );
					legend.add(le);
					
					// ruleFieldMetadata stays null unless there is more than one rule, and it is
					// also used for the raster significant figures below.
					ruleFieldMetadata = layer.getDataset().getMetadata();
					if(ruleFieldMetadata!=null && ruleFieldMetadata instanceof TableMetadata) {
						String fieldUnit = ((TableMetadata)ruleFieldMetadata).getColumnUnits(ruleFieldName);
						// The leading space separates the unit abbreviation from the rule title.
						if(fieldUnit != null)
						units = " "+UnitUtil.getUnitAbbreviation(fieldUnit, false);
					}
					
				}
				
				//Do a single pass through all the symbolizers in each rule
				//and add legend entries for any that can be symbolized
				//(Point, Line, Polygon and Raster).
				for( int i=0; i < rules.length; i++ ) {
					Symbolizer [] symb = rules[i].getSymbolizers();
				
					String label = rules[i].getTitle();
					for (int j = 0; j < symb.length; j++)
					{
						//if it's a point symbolizer
						if( symb[j] instanceof PointSymbolizer ) {
							LegendEntry le = new LegendEntry();
							
							//generate the symbol
							Image img = StyleUtils.generateSymbolImage( comp, (PointSymbolizer)symb[j], 16, 16 );
							le.setSymImage( img );
							
							le.setLabel(label + units);
							
							legend.add(le);
						}
						
						//if it's a line symbolizer
						if( symb[j] instanceof LineSymbolizer ) {
							LegendEntry le = new LegendEntry();
							
							//generate the symbol
							Image img = StyleUtils.generateSymbolImage( comp, (LineSymbolizer)symb[j], 16, 16 );
							le.setSymImage( img );

							le.setLabel(label + units);
							
							legend.add(le);
						}
						
						//if it's a polygon symbolizer
						if( symb[j] instanceof PolygonSymbolizer ) {
							LegendEntry le = new LegendEntry();
							
							//generate the symbol
							Image img = StyleUtils.generateSymbolImage( comp, (PolygonSymbolizer)symb[j], 16, 16 );
							le.setSymImage( img );

							le.setLabel(label + units);
							
							legend.add(le);
						}
						
						// if it's a raster symbolizer
						if( symb[j] instanceof RasterSymbolizer )
						{
							// A raster symbolizer assumes the layer's dataset is a RasterDataset;
							// any other dataset makes this cast throw.
							Map globalAttributes = ((RasterDataset) layer.getDataset()).getAttributes();
							String type = (String) globalAttributes.get("hazard");
							
							if (type != null)
							{
								LegendEntry le = new LegendEntry();
								le.setSymImage( null );
								le.setLabel(Messages.getString("Legend.hazardType") + type);
								
								legend.add(le);
							}
							
							String rasterUnits = (String) globalAttributes.get("units");
							rasterUnits = rasterUnits == null ? "" : rasterUnits;
							
							// Each color map entry covers the range from the previous quantity up
							// to its own quantity. The first range starts at the raster minimum,
							// e.g. min 0 and quantities 10, 25 give ranges 0 to 10 and 10 to 25.
							double prevMin = RasterUtils.getMin((RasterDataset) layer.getDataset());
							ColorMapEntry [] colormapEntries = ((RasterSymbolizer)symb[j]).getColorMap().getColorMapEntries();
							
							DecimalFormat df = new DecimalFormat( "###,##0.0000" ); //$NON-NLS-1$
							String quantityText, min, max = "";
							double quantity = 0;
							
							
							for( int k = 0; k < colormapEntries.length; k++ ) {
								LegendEntry le = new LegendEntry();
								
								Image img = StyleUtils.generateSymbolImage(comp, colormapEntries[k]);
								le.setSymImage(img);
								
								//each entry covers the range from the previous quantity to this one
								min = df.format(prevMin);
								quantityText = colormapEntries[k].getQuantity().toString();
								// The quantity is read back through its string form, so it must
								// print as a plain number.
								quantity = Double.parseDouble( quantityText );
								
								max = df.format(quantity);
								
								min = FormatUtils.formatDouble(min, MetadataUtil.getTableMetadataSigFigs(ruleFieldMetadata, "value"));
								max = FormatUtils.formatDouble(max, MetadataUtil.getTableMetadataSigFigs(ruleFieldMetadata, "value"));
								le.setLabel(min + " " + rasterUnits + " " + ncsa.gis.Messages.getString("RasterDataset.5") + " " + max + " " + rasterUnits);
								
								prevMin = quantity;

								legend.add(le);
							}
						
						}

						//TextSymbolizer entries are not added to the legend
						if( symb[j] instanceof TextSymbolizer ) {
						}
					}
				}
			}
		}
		
		// Entries keep the order they were added in: headers first, then symbols.
		return legend.toArray( new LegendEntry[legend.size()] );
	}
	
}
