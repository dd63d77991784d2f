/*
 * Shows four tutorial pages as scrollable panels below a title, a page counter and a checkmark
 * button that pops the scene. The constructor lays out the header first, because each
 * TutorialPanel reads the resulting top coordinate while it is built, then adds the panels and
 * raises the button above them. Each page's items come from the "tutorials" layout dictionary,
 * whose entries give a type, a position and a text key. The keys resolve through a string fetcher
 * loaded once, by the first panel that builds its content.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.node.Panel;
import com.welronix.hearts_demobuynow.node.TitleBracket;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.Image;
import com.welronix.system.StringFetcher;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class TutorialScene extends MultiPanelScene {
    private Sprite leftHeart;
    private Sprite rightHeart;
    private TitleBracket title;
    private TitleBracket page;
    private Button checkButton;
    /**
     * Set only by getPanelCount; the page counter uses it both as the upper clamp and as the shown
     * total.
     */
    private int panelCount;
    private int pageIndex;
    /**
     * The bottom edge of the app's TutorialTopRect; every panel is placed at this y.
     */
    private int top;
    private StringFetcher tutorialStrings;

    public TutorialScene() {
        super("app.FullMenuScene", 0, -2);

        addChild(leftHeart = new Sprite("menu_heart_embellishment.ctx"));
        addChild(rightHeart = new Sprite("menu_heart_embellishment.ctx"));

        title = new TitleBracket(Strings.getString("TUTORIALS"), "app.TitleBracket.Red");
        addChild(title);
          
        // Starts at -1 so that the first scroll report near zero still counts as a change and
        // fills in the counter.
        pageIndex = -1;
        page = new TitleBracket("", "app.TitleBracket.Red.Small");
        addChild(page);

        checkButton = new Button("app.CheckmarkButton", false);
        checkButton.addListener(new Button.Listener() {
            public void buttonClicked(Button button) {
                popScene();
            }
        });
        checkButton.setClickAreaPadding(10, 10, 10, 10);
        addChild(checkButton);

        // Must run before addPanels, because the panels read top while they are constructed.
        setupNode();
        addPanels();
        // The panels are added after the button, so the button is raised again to stay above them.
        bringChildToFront(checkButton);
    }
    
    private void setupNode() {
    	LayoutDictionary dict =  Layout.getDefaultProperties().getChildDictionary(this.style, true);
    	
    	Point pt = AnchorAlignment.align(checkButton.getSize(), getSize(), 17);
        pt.offset(dict.getPoint("BottomRightOffset", Point.POINT_ZERO));
        checkButton.setPosition(pt);
        
        Rect tutRect = Layout.getDefaultProperties().getDictionary("app", true).getRect("TutorialTopRect");
        top = tutRect.getY()+tutRect.getHeight();
        page.setFixedWidth(tutRect.getWidth());
        page.setPosition(tutRect.getPosition());
        
        title.setPosition((getWidth()-title.getWidth())/2, tutRect.getY());
        // Each heart sits half a heart width away from the title, the left one at title.x − 1.5
        // widths and the right one at the title's right edge + 0.5 widths, and both are centered
        // vertically on the title.
        leftHeart.setPosition(title.getX()-leftHeart.getWidth()*1.5f, title.getYf()+(title.getHeight()-leftHeart.getHeight())/2);
        rightHeart.setPosition(title.getX() + title.getWidth() + rightHeart.getWidth() * 0.5f,
                title.getYf() + (title.getHeight() - rightHeart.getHeight()) / 2);
    }
    
    @Override
    protected void layout() {
        super.layout();
        setupNode();
    }
    
    @Override
    public void setScrollLocation(float x, float y)
    {
    	super.setScrollLocation(x,y);    	
    	// The page number is the rounded horizontal scroll position, and the text changes only
    	// when that number does. For example, x 1.6 shows 3/4, while -0.3 and 4.2 clamp to 1/4 and
    	// 4/4.
    	if(Math.round(x)!=pageIndex){
    		pageIndex = Math.round(x);     		
    		page.setText(String.valueOf(Math.max(1, Math.min(pageIndex+1, panelCount)))+"/"+panelCount);
    	}
    }
    
      

    private class TutorialPanel extends Panel {
        /**
         * Zero-based page number; the tutorial dictionary numbers its pages from 1.
         */
        private int index;

        public TutorialPanel(int index) {
            this.index = index;
            setupNode();
        }

        private void setupNode() {
            // Reapplied on every layout so the panel keeps its place below the header.
            setY(top);
        }

        @Override
        protected void layout() {
            super.layout();
            setupNode();
        }

        @Override
        protected Menu createContent() {
            border.setTitle(null);
            if (tutorialStrings == null) {
                tutorialStrings = StringFetcher.getStringFetcher("tutorials");
            }
            menuView.setClippingEnabled(true);
            return new TutorialMenu(menuView, index);
        }

        private class TutorialMenu extends Menu {
            Vector<Label> textAreas;

            public TutorialMenu(MenuView parent, int index) {
                super(parent);
                LayoutDictionary tutorials = Layout.getDefaultProperties().getDictionary("tutorials");
                // A page stays empty when the dictionary is missing, has too few entries, or has
                // no entry under index + 1.
                if (tutorials != null && tutorials.size() > index) {
                    LayoutDictionary tutorialItems = tutorials.getDictionary(String.valueOf(index + 1));
                    if (tutorialItems != null) {
                        LayoutDictionary item;
                        // Each entry's type picks its builder, and entries of any other type are
                        // skipped.
                        for (String key : tutorialItems.keySet()) {
                            item = tutorialItems.getDictionary(key);
                            if (item != null) {
                                String type = item.getString("type");
                                if (type.equals("title")) {
                                    createTitle(item);
                                } else if (type.equals("image")) {
                                    createImage(item);

                                } else if (type.equals("label")) {
                                    createLabel(item);
                                } else if (type.equals("textbox")) {
                                    createTextbox(item);
                                } else if (type.equals("textarea")) {
                                    createTextArea(item);
                                }
                            }
                        }
                        // Text areas are added after all other items
                        if (textAreas != null) {
                            for (Label textArea : textAreas) {
                                addMenuItem(textArea, null, false);
                            }
                        }
                    }
                }

            }

            /**
             * Wrapping labels are only collected here; the constructor appends them to the menu
             * after every other item.
             */
            private void createTextArea(LayoutDictionary item) {
                if (textAreas == null) {
                    textAreas = new Vector<Label>();
                }
                Label label = new Label(tutorialStrings.getString(item.getString("text")), item.getString("style"));
                label.setWraps(true);
                label.setRect(item.getRect("position"));
                textAreas.add(label);
            }

            private void createTextbox(LayoutDictionary item) {
                ExpandingImageView textbox = new ExpandingImageView();
                Image image = Image.getImage("dialog.ctx");
                textbox.setImage(image);
                // The unstretched edges are a third of the image's width on two sides and a third
                // of its height on the other two, so a 30×30 image keeps 10-pixel edges.
                textbox.setStaticEdgeInsets(new Insets.Int(image.getWidth() / 3, image.getWidth() / 3,
                        image.getHeight() / 3, image.getHeight() / 3));
                textbox.setFillMode(0);
                addMenuItem(textbox);
                textbox.setRect(item.getRect("position"));
            }

            private void createLabel(LayoutDictionary item) {
                addLabel(tutorialStrings.getString(item.getString("text")), "ui.Label.Info.Bold")
                        .setPosition(item.getPoint("position"));
            }

            private void createTitle(LayoutDictionary item) {
                TitleBracket title = new TitleBracket(tutorialStrings.getString(item.getString("text")));
                addMenuItem(title);
                title.setPosition(item.getPoint("position"));
            }

            private void createImage(LayoutDictionary item) {
                Sprite sprite = new Sprite(item.getString("image"));
                addMenuItem(sprite);
                sprite.setPosition(item.getPoint("position"));

            }
        }//end tutorialMenu
    }

    /**
     * The page count is fixed at four, and this method also records it for the page counter.
     */
    protected int getPanelCount() {
        panelCount = 4;
        return 4;
    }

    protected Panel getPanelAtIndex(int index) {
        return new TutorialPanel(index);
    }
}
