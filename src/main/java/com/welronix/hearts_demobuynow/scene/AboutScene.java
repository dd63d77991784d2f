/*
 * Builds an about screen whose menu view sits inside a titled border, with a back button that pops
 * the scene. setupNode positions the border and back button from the scene's layout dictionary,
 * and layout reruns it whenever the scene is laid out again. The root AboutMenu shows version and
 * creator text. Its credits button pushes a scrolling CreditsMenu, and repeated taps on its logo
 * push a CheatsMenu. CheatsMenu writes its slider choices into the application on Save.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.node.Border;
import com.welronix.hearts_demobuynow.node.NotchSlider;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Random;
import com.welronix.util.Rect;

public class AboutScene extends BackgroundScene
{
    /**
     * The menuView contained in this class.
     */
    private final MenuView menuView;
    /**
     * Frame around menuView; its rect is set in setupNode from the MenuBorder layout entry.
     */
    private Border border;
    /**
     * The button allowing the user to go back to the last scene.
     */
    private Button backButton;

    public AboutScene()
    {
        super( "app.FullMenuScene", 2, 0 );
        
        menuView = new MenuView();
        addChild( menuView );
        border = new Border( "menu_diamond_blue.ctx", new RGBAColor( 0.19f, 0.25f, 0.35f, 1.0f ), new RGBAColor( 0.10f, 0.13f, 0.20f, 1.0f ),
                            Strings.getString( "APPLICATION_TITLE" ) );
        // The border is installed before setupNode runs, so the first setupNode call can size it.
        border.installAroundView( menuView );

        backButton = new Button( "app.CheckmarkButton", false );
        backButton.addListener( new Button.Listener(){
            public void buttonClicked( Button b )
            {
                popScene();
            }
        } );
        backButton.setClickAreaPadding( 10, 10, 10, 10 );
        addChild( backButton );

        setupNode();
        menuView.pushMenu( new AboutMenu( menuView ), false );
        menuView.setClippingEnabled( true );
    }
    
    /**
     * Reads the dictionary for this scene's style and recomputes both positions from the current
     * scene size, so it is safe to call repeatedly.
     */
    private void setupNode()
    {
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary( style, true );

        Rect menuRect = dict.getRect( "MenuBorder" );
        border.setupNode( menuRect );
        
        // position back button, then apply the layout offset
        Point backPosition = AnchorAlignment.align( backButton.getSize(), getSize(), 17 );
        // BackOffset is optional; without it the aligned position is used unchanged.
        backPosition.offset( dict.getPoint( "BackOffset", Point.POINT_ZERO ) );
        backButton.setPosition( backPosition );
    }

    /**
     * setupNode runs after the superclass layout so the back button is aligned against the updated
     * scene size.
     */
    protected void layout()
    {
        super.layout();
        setupNode();
    }
    
    private class AboutMenu extends Menu
    {
        private Sprite concreteLogo;
        
        AboutMenu( MenuView view )
        {
            super( view );
            Insets margins = Layout.getDefaultProperties().getChildDictionary( AboutScene.this.style, true ).getInsets( "Margin" );
            
            setMargins( margins );

            // A missing buildversion entry falls back to the dev text, and the build letter is
            // always appended.
            String buildVersion = Layout.getBuild().getString( "buildversion", "(Dev Build)" ) + getBuildLetter();
            String version = Strings.getString( "VERSION" ) + " " + HeartsApplication.getHeartsApplication().getVersionName() + " " +
                    buildVersion;
            addLabel( version, "ui.Label.Info" );

            View createdBy = addLabel( Strings.getString( "CREATED_BY" ), "ui.Label.Info" );
            // tapping the logo enough times opens the cheats menu
            concreteLogo = new Sprite( "logo.ctx" ) {
                public boolean touchUp( TouchEvent.Touch touch, TouchEvent event )
                {
                    // tag starts at 16, so the sixteenth touch-up brings it to 0 and pushes the
                    // cheats menu. Later touch-ups drive it negative, so the menu is not pushed
                    // again, and every touch-up is reported as handled.
                    if ( --tag == 0 )
                    {
                        AboutMenu.this.parent.pushMenu( new CheatsMenu( AboutMenu.this.parent ), true );
                    }
                    return true;
                }
            };
            concreteLogo.tag = 16;
            concreteLogo.setInteractionEnabled( true );
            addMenuItem( concreteLogo );
            // Overlaps the logo with the lower half of the created-by label; wide screens
            // recompute this below.
            concreteLogo.setY( createdBy.getY() + createdBy.getHeight() * 0.5f );
            View url = addLabel( Strings.getString( "URL" ), "ui.Label.Info" );
            Button credits = addButton( Strings.getString( "CREDITS" ) );
            
            // On screens wider than 480, the credits button moves halfway between its stacked
            // position and the bottom of the usable height. For example, height 400, y 200 and
            // button height 40 give (400 + 200 - 40) / 2 = 280. The URL label then sits 1.5 of its
            // own heights above the button, and the logo is centred between the created-by label's
            // bottom and the URL's top.
            if ( Director.screenSize.width > 480 )
            {
                int y = credits.getY();
                int buttonHeight = credits.getHeight();
                int height = view.getHeight() - margins.getTop();
                credits.setY( (height + y - buttonHeight) / 2 );
                url.setY( credits.getY() - url.getHeight() * 1.5f );
                concreteLogo.setY( (createdBy.getY() + createdBy.getHeight() + url.getY() - concreteLogo.getHeight()) / 2 );
            }
            
        }
        
        /**
         * Credits is the only button this menu adds, so the tag is ignored.
         */
        protected void clickedMenuButton( int tag, Button b )
        {
            parent.pushMenu( new CreditsMenu( parent ), true );
        }

        /**
         * Each recognised build name maps to a short suffix for the version label, and any other
         * name yields X.
         */
        private String getBuildLetter()
        {
            String buildName = Layout.getBuildName( "androidmarket" );

            if ( buildName.equals( "androidmarket" ) )
                return "GP";
            if ( buildName.equals( "amazon" ) )
                return "A";
            if ( buildName.equals( "amazonfree" ) )
                return "AF";
            if ( buildName.equals( "nook" ) )
                return "N";
            if ( buildName.equals( "clean" ) )
                return "C";
            if ( buildName.equals( "mobiroo" ) )
                return "M";
            return "X";
        }

    }
    
    private class CreditsMenu extends Menu
    {
        private boolean showing;
        
        /**
         * Animates each credit item from below the view up past its top edge and fades items out
         * when leaving.
         */
        private class CreditsActionGenerator implements ActionGenerator
        {
            public Action getOutAction( MenuView view, View item, int itemIndex, Menu menu, boolean back )
            {
                return new FadeToAction( 0.25f, item, 0.f );
            }

            public Action getInAction( MenuView view, View item, int itemIndex, Menu menu, boolean back, float duration )
            {
                // moveTime is seconds per pixel, so crossing the view height always takes 9
                // seconds. With view height 450, moveTime is 0.02. A 20-pixel item then travels
                // 450 + 20 + 5 = 475 pixels in 9.5 seconds, and an item laid out at y 100 waits 2
                // seconds first. Delaying by laid-out y keeps the items' original spacing while
                // they scroll.
                float moveTime = 9.0f / view.getHeightf();
                float dist = view.getHeightf() + item.getHeightf() + 5;
                float waitTime = item.getYf() * moveTime;
                // Starts the item just below the bottom edge; the target y of -height - 5 leaves
                // it fully above the top.
                item.setY( view.getHeightf() );
                return new SequenceAction( new WaitAction( waitTime ), new MoveAction( moveTime * dist, item, new Point.Int( item.getX(), -item.getHeight() - 5 ) ) );
            }

            public void loadState( View item, Object state )
            {
                // do nothing
            }

            public Object saveState( View item )
            {
                return null;
            }

            /**
             * Entering items always animate, but on exit only items still partly visible get the
             * fade.
             */
            public boolean shouldAnimate( MenuView view, View item, Menu menu, boolean animatingIn, boolean back )
            {
                return animatingIn || item.getY() > -item.getHeight();
            }
            
        }

        CreditsMenu( MenuView view )
        {
            super( view );
            setDefaultActionGenerator( new CreditsActionGenerator() );

            addLabel( Strings.getString( "CONCRETE_SOFTWARE" ) );
            String creditLines[] = Strings.getStringArray( "CREDITS_TEXT" );
            // Swaps each line i with a random index in 0..i, giving a random permutation of the
            // credit lines each time the menu is built.
            for ( int i = 1; i < creditLines.length; i++ )
            {
                String temp = creditLines[i];
                int newIndex = Random.sharedRandom.nextInt( i + 1 );
                creditLines[i] = creditLines[newIndex];
                creditLines[newIndex] = temp;
            }
            for ( String line : creditLines )
            {
                addLabel( line, "ui.Label.Info.Bold.Small" );
            }
            // Doubles the padding before the fun-facts items are added.
            setPadding( getPadding() * 2 );
            addLabel( Strings.getString( "FUN_FACTS" ) );
            for ( String factText : Strings.getStringArray( "FUN_FACTS_TEXT" ) )
            {
                addTextArea( factText, "ui.Label.Info.Bold.Small" ).setAlignment( 34 );
            }
        }

        /**
         * showing is set in menuWillAppear and cleared in menuWillDisappear. If it is still set
         * when the appear callback arrives, the menu pops itself back to the about menu.
         */
        public void menuDidAppear( boolean animated )
        {
            if ( showing )
            {
                parent.popMenu( true );
            }            
        }

        public void menuWillDisappear( boolean animated )
        {
            showing = false;
        }

        public void menuWillAppear( boolean animated )
        {
            // Re-enables interaction on the menu view when the credits start to appear.
            parent.setInteractionEnabled( true );
            showing = true;
        }
    }
    
    /**
     * Static, so it reaches the application only through HeartsApplication and not through the
     * enclosing scene.
     */
    private static class CheatsMenu extends Menu
    {
        private NotchSlider enabled;
        private NotchSlider stackedDeck;
        private NotchSlider lotsOfAchievements;

        CheatsMenu( MenuView view )
        {
            super( view );
            setMargins( new Insets.Int( 0, 0, 50, 0 ) );
            setPadding( 0 );
            addLabel( "Cheats" );
            enabled = new NotchSlider( new String[] { "Disabled", "Enabled" } );
            addMenuItem( enabled );
            addLabel( "Stacked Deck" );
            stackedDeck = new NotchSlider( new String[] { "None", "All Hearts", "All Odds", "All Spades" } );
            addMenuItem( stackedDeck );
            addLabel( "Achievement Count Override" );
            lotsOfAchievements = new NotchSlider( new String[] { "Off", "9", "99", "999", "9999" } );
            addMenuItem( lotsOfAchievements );
            addButton( "Save" );
        }
        
        protected void clickedMenuButton( int tag, Button b )
        {
            HeartsApplication app = HeartsApplication.getHeartsApplication();
            // Slider index 1 is the Enabled entry; index 0 turns cheats off.
            app.setCheatsEnabled( enabled.getSelectedItemIndex() == 1 );
            // The raw index is passed on: 0 None, 1 All Hearts, 2 All Odds, 3 All Spades.
            app.setStackedDeck( stackedDeck.getSelectedItemIndex() );

            // 10 to the power of the index, minus 1, maps index 0 (Off) to 0 and index 1 to 9.
            // Index 4 gives 9999, matching each slider label.
            app.setAchievementCountOverride( (int)Math.pow( 10, lotsOfAchievements.getSelectedItemIndex() ) - 1 );
            
            parent.popMenu( true );
        }
        
    }
    
}
