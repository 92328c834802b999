/*
 * Walks the help menu from the main menu and checks each topic page against the string table.
 * Select on the fourth row opens the topic list in state 13. Each topic then opens a TextScreen in
 * state 14, whose title and letters must match its filled-in text. The right soft key returns to
 * the same HelpScreen, and Down moves to the next topic. After the four topics, Back reaches the
 * main menu in state 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HelpTest {

    /**
     * Joins the page's wrapped lines with nothing between them; spaces lost at the breaks do not
     * matter, since words() strips them before comparing.
     */
    private static String page() {
        Vector lines = (Vector) Phone.get(Phone.screen(), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }

    /**
     * Drops every newline and space, so text wrapped at any width compares equal to its source
     * while any change of letters, digits or punctuation still fails.
     */
    private static String words(String text) {
        return Strings.replace(Strings.replace(text, "\n", ""), " ", "");
    }

    @Test
    public void everyTopicShowsItsPageAndBackReturnsToTheMainMenu() {
        Phone.startAtMenu("HelpTest", true);
        // Three Downs from the first main-menu row reach the fourth row, which this test expects
        // to open Help.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.SELECT);
        Phone.awaitState(13);
        HelpScreen topics = (HelpScreen) Phone.screen();
        assertEquals("Help", Phone.title(topics));
        String[] titles = { "How to play", "Quiz", "Memory board", "Scoring" };
        // The quiz topic's text takes one argument and the board topic's five, filled in here the
        // same way the page should show them.
        String[] texts = { Strings.get(1), Strings.format(2, new String[] { "5" }),
                Strings.format(0, new String[] { "6", "4", "2", "8", "5" }), Strings.get(3) };
        for (int topic = 0; topic < 4; topic++) {
            Phone.press(Phone.SELECT);
            Phone.awaitState(14);
            assertTrue(Phone.screen() instanceof TextScreen);
            assertEquals(titles[topic], Phone.title(Phone.screen()));
            // The page wraps the text into lines; all of its words are there, numbers filled in.
            assertEquals(words(texts[topic]), words(page()));
            Phone.press(Phone.RIGHT_SOFT);
            Phone.awaitState(13);
            // Back must return to the very same HelpScreen object, so its selection is kept and
            // the next Down moves to the next topic.
            assertSame(topics, Phone.screen());
            Phone.press(Phone.DOWN);
        }
        // No brace is left unfilled in the board text, and "press 5" shows an argument reached its
        // place.
        assertTrue(texts[2].indexOf("{") == -1 && texts[2].indexOf("press 5") != -1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(11);
        assertTrue(Phone.screen() instanceof MainMenuScreen);
    }
}
