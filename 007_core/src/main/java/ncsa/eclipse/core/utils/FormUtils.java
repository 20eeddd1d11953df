/*
 * Static helpers that build Eclipse Forms and SWT widgets with preset GridData and GridLayout
 * settings, so that controls placed in a grid-laid-out parent stretch to fill space. Most builders
 * take a FormToolkit, create the widget through it, attach an optional listener only when it is
 * non-null, and give the widget a fresh GridData. Section builders return the inner two-column
 * client composite rather than the Section, which is why setSectionTitle also checks one level up
 * the parent chain. The createFillingComposite overloads funnel into one eight-argument version,
 * and each overload fills in one default.
 */
package ncsa.eclipse.core.utils;

import ncsa.eclipse.core.forms.fields.CustomManagedForm;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class FormUtils 
{
	/**
	 * Used only by setSectionTitle, to report a parent that is not in a section.
	 */
	private static final Logger logger = Logger.getLogger(FormUtils.class);
	/**
	 * Font registry key under which createBoldFont registers a 12-point bold Arial font; lookups
	 * with this key find that font only after createBoldFont has run.
	 */
	public static final String BIG_BOLD = "BIG_BOLD";
	
	public static void createBoldFont() {
        FontData fontData = new FontData( "Arial",
            12, SWT.BOLD );
         JFaceResources
            .getFontRegistry().put( BIG_BOLD, new FontData[]{ fontData } );
	}
	
	/**
	 * Builds a white panel that fills its grid cell and places a managed form inside it, spanning
	 * 3 columns with a 2-column body; only the panel is returned, and the managed form is not
	 * kept.
	 */
	public static Composite createBlankPanel(Composite parent)
	{		
		Composite pc = new Composite(parent, SWT.NONE);
        pc.setBackground( Display.getDefault().getSystemColor(
            SWT.COLOR_WHITE ) );
        GridData data = new GridData();
    	data.horizontalAlignment = SWT.FILL;
    	data.verticalAlignment = SWT.FILL;   
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		pc.setLayoutData(data);
		pc.setLayout(new GridLayout());
		
		// The toolkit is created for this panel alone, and the listener below disposes it together
		// with the panel, so its resources are released when the panel goes away.
		final FormToolkit toolkit = new FormToolkit( parent.getDisplay() );
        FormUtils.createGriddedCustomManagedForm( toolkit, pc, 3, 2 );
        pc.addDisposeListener( new DisposeListener() {
            public void widgetDisposed( DisposeEvent e ) {
                toolkit.dispose();
            }
        } );
       
        return pc;
	}
	
	
	/**
	 * Same fill-and-white setup as createBlankPanel, but with no managed form and no toolkit to
	 * dispose.
	 */
	public static Composite createEmptyPanel(Composite parent)
	{		
		Composite pc = new Composite(parent, SWT.NONE);
        pc.setBackground( Display.getDefault().getSystemColor(
            SWT.COLOR_WHITE ) );
        GridData data = new GridData();
    	data.horizontalAlignment = SWT.FILL;
    	data.verticalAlignment = SWT.FILL;   
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		pc.setLayoutData(data);
		pc.setLayout(new GridLayout());
		
        return pc;
	}
	
	/**
	 * Returns a new instance on every call, so each control gets its own GridData that fills both
	 * directions and takes extra space.
	 */
	public static GridData newExpandingGridData()
	{
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		return gd;
	}

	/**
	 * Wraps parent in a CustomManagedForm, decorates the scrolled form's heading, and lays out its
	 * body as a grid of numColumns; horizontalSpan is the number of parent grid columns the form
	 * occupies.
	 */
	public static IManagedForm createGriddedCustomManagedForm( FormToolkit toolkit, Composite parent,
            int horizontalSpan, int numColumns )
    {
        IManagedForm managedForm = new CustomManagedForm( parent );
        ScrolledForm form = managedForm.getForm();
        toolkit.decorateFormHeading( form.getForm() );
        Composite body = form.getBody();
        toolkit.paintBordersFor( body );
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalSpan = horizontalSpan;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        body.setLayoutData( gd );
        // The same GridData object is set on both body and form, so a later change to it through
        // either control affects both.
        form.setLayoutData( gd );
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        body.setLayout( layout );

        return managedForm;
    }
	
	/**
	 * Like createGriddedCustomManagedForm, but builds the scrolled form directly from the toolkit,
	 * with no managed form and no heading decoration.
	 */
	public static ScrolledForm createScrolledForm( FormToolkit toolkit, Composite parent,
			int horizontalSpan, int numColumns ) {
		ScrolledForm form = toolkit.createScrolledForm(parent);
		Composite body = form.getBody();
		toolkit.paintBordersFor( body );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = horizontalSpan;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		body.setLayoutData( gd );
		form.setLayoutData( gd );
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		body.setLayout( layout );

		return form;
	}
	
    // creates and adds a section to inner panel of Scrolled Form
	public static Composite createExpandedSection( FormToolkit toolkit, ScrolledForm form, String title ) {
        // TWISTIE together with EXPANDED means the section starts open and the user can collapse
        // it; the span is fixed at 1.
        return createFillingSection(toolkit, form.getBody(), title, 1, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR );
	}

	// creates and adds an expanded section to the given parent
	public static Composite createExpandedSection( FormToolkit tk, Composite parent, String title, int horizontalSpan) {
        return createFillingSection(tk, parent, title, horizontalSpan, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR );
	}
	public static Composite createExpandedSection( FormToolkit tk, Composite parent, String title) {
        return createFillingSection(tk, parent, title, 1, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR );
	}
	
	/**
	 * Unlike createExpandedSection, the EXPANDED bit is absent, so the section starts collapsed
	 * with its client hidden until the twistie is clicked.
	 */
	public static Composite createSection( FormToolkit tk, Composite parent, String title, int horizontalSpan) {
        return createFillingSection(tk, parent, title, horizontalSpan, Section.TWISTIE | Section.TITLE_BAR );
	}

	/**
	 * Title bar without a twistie, so the user cannot collapse the section.
	 */
	public static Composite createTitleSection( FormToolkit toolkit, ScrolledForm form, String title ) {
        return createFillingSection(toolkit, form.getBody(), title, 1, Section.TITLE_BAR );		
	}
	
	/**
	 * Twistie without a title bar and without EXPANDED, so this section also starts collapsed.
	 */
	public static Composite createFillingSection( FormToolkit toolkit, ScrolledForm form, String title ) {
        return createFillingSection(toolkit, form.getBody(), title, 1, Section.TWISTIE );		
	}
	
    /**
     * Common builder for every section helper above: it makes the Section in composite with the
     * given style bits, sets its span in composite's grid, and returns a new two-column client
     * composite installed as the section's client, not the Section itself.
     */
    public static Composite createFillingSection( FormToolkit toolkit, Composite composite, String title,
            int horizontalSpan, int style )
    {
        Section section = toolkit.createSection( composite, style);
        // Trailing spaces are appended to every title built here; setSectionTitle sets its text
        // without them.
        section.setText( title + "                              ");
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalSpan = horizontalSpan;
        section.setLayoutData( gd );
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        Composite client = toolkit.createComposite( section );
        client.setLayout( layout );
        section.setClient( client );
        return client;

    }
    
    /**
     * Only a GridLayout is changed; any other layout, or no layout, leaves the composite
     * untouched, and the new count takes effect on the composite's next layout pass.
     */
    public static void setNumColumns( Composite comp, int numColumns )
    {
        Layout layout = comp.getLayout();
        if( layout instanceof GridLayout )
        {
            GridLayout gridLayout = (GridLayout) layout;
            gridLayout.numColumns = numColumns;
        }
    }

    /**
     * When layout is null, a GridLayout is built from numColumns, margin and verticalSpacing; when
     * a layout is given, those three arguments are ignored and only style and horizontalSpan still
     * apply.
     */
    public static Composite createFillingComposite( FormToolkit toolkit, Composite composite, Layout layout,
            int margin, int style, int horizontalSpan, int verticalSpacing, int numColumns )
    {
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalSpan = horizontalSpan;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        if( layout == null )
        {
            GridLayout l = new GridLayout();
            l.numColumns = numColumns;
            // Sets marginHeight to margin; the assignment back to margin leaves it unchanged, so
            // marginWidth below gets the same value.
            margin = l.marginHeight = margin;
            l.marginWidth = margin;
            l.verticalSpacing = verticalSpacing;
            layout = l;
        }
        Composite comp = toolkit.createComposite( composite, style );
        comp.setLayout( layout );
        comp.setLayoutData( gd );
        return comp;
    }

    /**
     * Defaults verticalSpacing to 0.
     */
    public static Composite createFillingComposite( FormToolkit toolkit, Composite composite, Layout layout,
            int margin, int style, int horizontalSpan, int numColumns )
    {
        return createFillingComposite(toolkit, composite, layout, margin, style, horizontalSpan, 0, numColumns );
    }
    
    /**
     * Passes a null layout, so a GridLayout is always built.
     */
    public static Composite createFillingComposite( FormToolkit toolkit, Composite composite,
            int margin, int style, int horizontalSpan, int numColumns )
    {
        return createFillingComposite(toolkit, composite, null, margin, style, horizontalSpan, numColumns );
    }
    
    /**
     * Defaults margin to 5 pixels.
     */
    public static Composite createFillingComposite( FormToolkit toolkit, Composite composite,
            int style, int horizontalSpan, int numColumns )
    {
        return createFillingComposite(toolkit, composite, 5, style, horizontalSpan, numColumns );
    }

    /**
     * Defaults style to 0, that is SWT.NONE.
     */
    public static Composite createFillingComposite( FormToolkit toolkit, Composite composite,
            int horizontalSpan, int numColumns )
    {
        return createFillingComposite(toolkit, composite, 0, horizontalSpan, numColumns );
    }
    
    /**
     * Defaults to two columns; following the chain, createFillingComposite(tk, c, 1) yields style
     * 0, margin 5, verticalSpacing 0 and a 2-column GridLayout, in a composite spanning 1 parent
     * column.
     */
    public static Composite createFillingComposite( FormToolkit toolkit, Composite composite,
            int horizontalSpan )
    {
        return createFillingComposite(toolkit, composite, horizontalSpan, 2 );
    }

    /**
     * Applies the same margin to both height and width; other GridLayout fields keep their SWT
     * defaults.
     */
    public static GridLayout createNewGridLayout(int columns, int margins)
    {
    	GridLayout layout = new GridLayout();
        layout.numColumns = columns;
        layout.marginHeight = margins;
        layout.marginWidth = margins;
        return layout;
    }

    /**
     * Adds two controls to composite, a label and then a text field, so they fill one row of a
     * two-column grid such as a section client; the tooltip goes only on the label, the field
     * starts empty, and the label keeps default layout data.
     */
    public static Text createFillingLabelledText( FormToolkit toolkit, Composite composite, String label,
        String tooltip, ModifyListener ml )
    {
        Label labelA = toolkit.createLabel(composite, label);
        labelA.setToolTipText(tooltip);
        GridData gd = new GridData( GridData.FILL_HORIZONTAL);
        // With FILL_HORIZONTAL the field stretches with its column, and 100 pixels is set as its
        // minimum width.
        gd.minimumWidth = 100;
        gd.grabExcessHorizontalSpace = true;
        Text text = toolkit.createText( composite, "", SWT.BORDER ); //$NON-NLS-1$
        text.setLayoutData( gd );
        if( (ml != null) )
            text.addModifyListener( ml );
        return text;
    }

    
    /**
     * Label plus read-only combo, in the same two-cell pattern as createFillingLabelledText; items
     * must hold at least one element, because items[0] is passed to EclipseUtils as the initial
     * item, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static Combo createFillingLabelledReadOnlyCombo( 
    		FormToolkit toolkit, 
    		Composite composite,
    		String label, 
    		String tooltip,
			String[] items,
			ModifyListener ml) 
    {
        Label labelA = toolkit.createLabel(composite, label);
        labelA.setToolTipText(tooltip);
        GridData gd = new GridData( GridData.FILL_HORIZONTAL);
        gd.minimumWidth = 100;
        gd.grabExcessHorizontalSpace = true;
    	Combo combo = EclipseUtils.createReadOnlyItemCombo(composite, null, items, items[0], ml);
        // Adapting gives the toolkit's form styling to a combo that was not created through the
        // toolkit.
        toolkit.adapt(combo);
        combo.setLayoutData( gd );
        if( (ml != null) )
            combo.addModifyListener( ml );
    	return combo;
	}

    /**
     * Combo alone, with no label; message is passed to EclipseUtils where the labelled version
     * passes null, and items must still hold at least one element.
     */
    public static Combo createFillingReadOnlyCombo( 
    		FormToolkit toolkit, 
    		Composite composite,
    		String message, 
    		String tooltip,
			String[] items,
			ModifyListener ml) 
    {
        GridData gd = new GridData( GridData.FILL_HORIZONTAL);
        gd.minimumWidth = 100;
        gd.grabExcessHorizontalSpace = true;
    	Combo combo = EclipseUtils.createReadOnlyItemCombo(composite, message, items, items[0], ml);
        toolkit.adapt(combo);
        combo.setLayoutData( gd );
        if( (ml != null) )
            combo.addModifyListener( ml );
    	return combo;
	}

    public static Text createFillingText( FormToolkit toolkit, Composite composite, String value, String tooltip, ModifyListener ml )
    {
    	// A null value becomes an empty field instead of being passed to the toolkit.
    	if(value == null)
    		value = "";
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.minimumWidth = 100;
        gd.grabExcessHorizontalSpace = true;
        Text text = toolkit.createText( composite, value, SWT.BORDER ); //$NON-NLS-1$
        text.setLayoutData( gd );
        if( (ml != null) )
            text.addModifyListener( ml );
        return text;
    }

 

    /**
     * Defaults to no extra label style flags and a span of one column.
     */
    public static Label createFillingLabel( FormToolkit toolkit, Composite composite, String text )
    {
        return createFillingLabel( toolkit, composite, text, 0, 1 );
    }

    public static Label createFillingLabel( FormToolkit toolkit, Composite composite, String text, int laFlags, int horizontalSpan )
    {
        Label label = toolkit.createLabel( composite, text, laFlags );
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = horizontalSpan;
        label.setLayoutData( gd );
        return label;
    }

    public static Label createLabel( FormToolkit toolkit, Composite composite, String text, int laFlags, int horizontalSpan )
    {
    	return createLabel(toolkit, composite, text, laFlags, horizontalSpan, -1);
    }
    /**
     * A minimumWidth of -1 means no width constraint; any other value is written to both
     * minimumWidth and widthHint, so 80 gives a preferred width of 80 pixels, and unlike
     * createFillingLabel the label does not stretch.
     */
    public static Label createLabel( FormToolkit toolkit, Composite composite, String text, int laFlags, int horizontalSpan, int minimumWidth )
    {
        Label label = toolkit.createLabel( composite, text, laFlags );
        
        GridData gd = new GridData( );
        gd.horizontalSpan = horizontalSpan;
        if(minimumWidth != -1) {
        	gd.minimumWidth = minimumWidth;
        	gd.widthHint = minimumWidth;
        		
        }
        label.setLayoutData( gd );
        return label;
    }
    
    /**
     * A table with full-row selection and visible grid lines that fills and grabs space both ways;
     * the 200 by 100 hints set its preferred size before extra space is shared out.
     */
    public static Table createFillingTable(FormToolkit toolkit, Composite comp)
    {
		GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.widthHint = 200;
        gd.heightHint = 100;
        Table t = toolkit.createTable(comp, SWT.FULL_SELECTION);
        t.setLinesVisible(true);
        t.setLayoutData(gd);
        return t;
    }

    /**
     * Defaults the span to one column.
     */
    public static Button createFillingButton( FormToolkit toolkit, Composite composite, String text, int buFlags,
        SelectionListener sl )
    {
        return createFillingButton(toolkit, composite, text, buFlags, 1, sl);
    }
    
    /**
     * The button stretches horizontally across its cells.
     */
    public static Button createFillingButton( FormToolkit toolkit, Composite composite, String text, int buFlags, int horizontalSpan,
            SelectionListener sl )
    {
        Button button = toolkit.createButton( composite, text, buFlags );
        if( (sl != null) )
            button.addSelectionListener( sl );
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalSpan = horizontalSpan;
        button.setLayoutData( gd );
        return button;
    }
    
    /**
     * The label is created only when text is non-null, but the text area always spans two columns,
     * so in a two-column grid it starts on the row after the label; the hints ask for a 300 by 300
     * area.
     */
    public static Text createFillingTextArea( FormToolkit toolkit, Composite composite,
            String text, String value, ModifyListener ml )
    {
        if( text != null )
            toolkit.createLabel( composite, text, SWT.NONE );
        GridData gd = new GridData( GridData.FILL_BOTH );
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan = 2;
        gd.heightHint = 300;
        gd.widthHint = 300;

        Text styleText = toolkit.createText( composite, value, SWT.MULTI | SWT.BORDER ); //$NON-NLS-1$
        styleText.setLayoutData( gd );
        if( (ml != null) )
            styleText.addModifyListener( ml );
        return styleText;
    }

    /**
     * Single-column composite for stacking buttons vertically, with equal column widths and 9
     * pixels between rows, filling its parent cell's height.
     */
    public static Composite createFillingButtonStack(FormToolkit toolkit, Composite composite)
    {
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.FILL;
        gd.grabExcessVerticalSpace = true;
        Composite comp = toolkit.createComposite( composite );
        comp.setLayoutData( gd );
        GridLayout gl = new GridLayout();
        gl.makeColumnsEqualWidth = true;
        gl.numColumns = 1;
        gl.verticalSpacing = 9;
        comp.setLayout( gl );
        return comp;
    }
    
    /**
     * Unlike createFillingButton, the button keeps its preferred width instead of filling, and the
     * image is set only when one is given.
     */
    public static Button createButton( FormToolkit toolkit, Composite composite, String text, Image img, int buFlags,
            int horizontalSpan, SelectionListener sl )
    {
        Button button = toolkit.createButton( composite, text, buFlags );
        if( (img != null) )
            button.setImage( img );
        if( (sl != null) )
            button.addSelectionListener( sl );
        GridData gd = new GridData( );
        gd.horizontalSpan = horizontalSpan;
        button.setLayoutData( gd );
        return button;
    }
    
    /**
     * Accepts either a Section or a client composite whose parent is a Section, such as the ones
     * createFillingSection returns; if parent's own parent is a Section it takes precedence over
     * parent, and if neither is a Section an error is logged and nothing changes.
     */
    public static void setSectionTitle(Composite parent, String title)
    {
    	Section sect = null;
    	if(parent instanceof Section)
    		sect = (Section) parent;
    	if(parent.getParent() instanceof Section )
    		sect = (Section) parent.getParent();
    	
        if(sect == null)
        {
        	logger.error("container is not a section");
        	return;
        }
        sect.setText(title);
    }
    
    /**
     * Builds a plain hyperlink when image is null, otherwise an ImageHyperlink carrying both label
     * and image, which is why the cast below holds; both wrap their text, and span sets the
     * columns the link covers in parent's grid.
     */
    public static Hyperlink createHyperlink(FormToolkit toolkit, Composite parent, String label, Image image, HyperlinkAdapter ha, int span)
    {
    	Hyperlink hl = null;
    	if( image == null) {
    		hl =  toolkit.createHyperlink(parent, label, SWT.WRAP);
    	} else {
    		hl = toolkit.createImageHyperlink(parent, SWT.WRAP);
    		hl.setText(label);
    		((ImageHyperlink) hl).setImage(image);
    	}
    	if(ha != null) 
    		hl.addHyperlinkListener(ha);
    	GridData gd = new GridData();
    	gd.horizontalSpan = span;
    	hl.setLayoutData(gd);
    	return hl;
    }
}
