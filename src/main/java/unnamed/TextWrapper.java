package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper 
{
    /**
     * Wraps the specified text to produce a set of lines
     *
     * @param text
     *              the text to wrap
     * @param maxWidth
     *              the maximum width of a lines of text
     * @return
     *              A collection of text lines
     */
    public static Vector wrapText(String text, int maxWidth, Font textFont, boolean separateLines)
    {
        // Splits on '\n' and wraps lines by summing character widths. When a line overflows, it
        // breaks at the last space if there is one, otherwise at the overflowing character.
        if (text == null || textFont == null)
        {
            return null;
        }

        Vector textLines = new Vector();

        try
        {        
            int line_width = 0;
            int curr_index, word_index, line_index, textLength;
            line_index = 0;
            word_index = -1;
            textLength = text.length();
            char current;

            // Collapses runs of spaces to a single space and drops one trailing space. Example: "a
            // b " becomes "a b". Empty text throws here, and the catch returns it unchanged.
            if (separateLines)
            {
                // Remove more than one space between words
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < textLength; i++)
                {
                    current = text.charAt(i);
                    if (current != ' ' || (i>0 && text.charAt(i-1)!=' ') )
                    {
                        sb.append(current);
                    }
                }

                if (sb.charAt(sb.length()-1) == ' ')
                {
                    sb.deleteCharAt(sb.length()-1);
                }

                text       = sb.toString();
                textLength = text.length();
                sb         = null;
            }
            curr_index = 0;
            while (curr_index < textLength)
            {
                current = text.charAt(curr_index);
                if (current == '\n')
                {
                    if (curr_index > 0)
                    {
                        // Check if there's text between the char index
                        // and the current index or it means that the text
                        // contains an empty line as "\n\n"
                        if (line_index != curr_index)
                        {
                            textLines.addElement(text.substring(line_index, curr_index));
                        }
                    }
                    // Every newline adds an empty line after the text before it, so "a\nb" gives
                    // "a", "", "b".
                    textLines.addElement("");
                    curr_index += 1;
                    word_index  = -1;
                    line_width = 0;
                    line_index = curr_index;
                    continue;
                }
                if (current == ' ')
                {
                    word_index = curr_index;
                }
                line_width += textFont.charWidth(current);
                // A line keeps at least its first character, so a width narrower than one
                // character still moves on.
                if (line_width > maxWidth && curr_index > line_index)
                {
                    // With no space to break at, the word is cut before the current character. The
                    // line restarts at that character, whose width is counted again on the next
                    // pass.
                    if (word_index == -1)
                    {
                        textLines.addElement(text.substring(line_index, curr_index));
                    }
                    else
                    {
                        textLines.addElement(text.substring(line_index, word_index));
                        // Resumes after the space, which is dropped.
                        curr_index = word_index + 1;
                    }
                    word_index = -1;
                    line_width = 0;
                    line_index = curr_index;
                    continue;
                }
                curr_index++;
            }

            // Adds whatever remains after the last break.
            if (line_index != textLength)
            {
                textLines.addElement(text.substring(line_index));
            }
        }
        catch (Exception ex)
        {
            // Return the text unchanged.
            textLines = new Vector();
            textLines.addElement(text);
        }
        return textLines;
    }

    /**
     * Wraps both texts, one after the other, into a single set of lines.
     */
    public static Vector wrapTexts(String first, String second, int maxWidth, Font textFont)
    {
        if (first == null || textFont == null || second == null)
        {
            return null;
        }

        Vector textLines = new Vector();
        String[] texts   = new String[]{first, second};

        try
        {
            int line_width;
            int curr_index, word_index, line_index, textLength;            
            char current;
            for (int i=0; i<2; i++)
            {
                line_width = line_index = 0;
                word_index = -1;
                textLength = texts[i].length();

                curr_index = 0;
                while (curr_index < textLength)
                {
                    current = texts[i].charAt(curr_index);
                    if (current == '\n')
                    {
                        if (curr_index > 0)
                        {
                            // Check if there's text between the char index
                            // and the current index or it means that the text
                            // contains an empty line as "\n\n"
                            if (line_index != curr_index)
                            {
                                textLines.addElement(texts[i].substring(line_index, curr_index));
                            }
                        }
                        textLines.addElement("");
                        curr_index += 1;
                        word_index  = -1;
                        line_width = 0;
                        line_index = curr_index;
                        continue;
                    }
                    if (current == ' ')
                    {
                        word_index = curr_index;
                    }
                    line_width += textFont.charWidth(current);
                    if (line_width > maxWidth && curr_index > line_index)
                    {
                        if (word_index == -1)
                        {
                            textLines.addElement(texts[i].substring(line_index, curr_index));
                        }
                        else
                        {
                            textLines.addElement(texts[i].substring(line_index, word_index));
                            curr_index = word_index + 1;
                        }
                        word_index = -1;
                        line_width = 0;
                        line_index = curr_index;
                        continue;
                    }
                    curr_index++;
                }

                if (line_index != textLength)
                {
                    textLines.addElement(texts[i].substring(line_index));
                }
            }
        }
        catch (Exception ex)
        {
            // Return the first text unchanged.
            textLines = new Vector();
            textLines.addElement(first);
        }
        return textLines;
    }

    /**
     * Wraps the text measuring each line's width with the font's string width.
     */
    public static Vector wrapTextByWidth(String text, int maxWidth, Font textFont, boolean separateLines)
    {
        if (text == null || textFont == null)
        {
            return null;
        }

        Vector textLines = new Vector();
        StringBuffer sb;

        try
        {
            int curr_index, word_index, line_index, textLength, line_width;
            line_width = line_index = 0;
            word_index = -1;
            textLength = text.length();            
            char current;
            sb        = new StringBuffer();

            if (separateLines)
            {
                // Remove more than one space between words
                StringBuffer sc = new StringBuffer();

                for (int i=0; i < textLength; i++)
                {
                    current = text.charAt(i);
                    if (current != ' ' || (i>0 && text.charAt(i-1)!=' '))
                    {
                        sc.append(current);
                    }
                }

                if (sc.charAt(sc.length()-1) == ' ')
                {
                    sc.deleteCharAt(sc.length()-1);
                }

                text       = sc.toString();
                textLength = text.length();
                sc         = null;
            }
            curr_index = 0;
            while (curr_index < textLength)
            {
                current = text.charAt(curr_index);
                // Break line
                if (current == '\n')
                {
                    if (curr_index > 0)
                    {
                        // Check if there's text between the char index
                        // and the current index or it means that the text
                        // contains an empty line as "\n\n"
                        if (line_index!=curr_index)
                        {
                            textLines.addElement(text.substring(line_index, curr_index));
                        }
                    }
                    // Check if it has another break line
                    if (curr_index+1 < textLength)
                    {
                        current = text.charAt(curr_index+1);
                        if (current == '\n')
                        {
                            textLines.addElement("");
                            curr_index++;
                        }
                    }
                    word_index = -1;
                    line_index = ++curr_index;
                    sb.delete(0, sb.length());
                    continue;
                }
                // Check if it's a space        
                if (current == ' ')
                {
                    word_index = curr_index;
                }
                sb.append(current);
                line_width = textFont.stringWidth(sb.toString());
                if (line_width > maxWidth && curr_index > line_index)
                {
                    if (word_index == -1)
                    {
                        textLines.addElement(text.substring(line_index, curr_index));
                    }
                    else
                    {
                        textLines.addElement(text.substring(line_index, word_index));
                        curr_index = word_index+1;
                    }
                    sb.delete(0, sb.length());
                    word_index = -1;
                    line_index = curr_index;
                    continue;
                }
                curr_index++;
            }

            if (line_index!=textLength)
            {
                textLines.addElement(text.substring(line_index, textLength));
            }
        }
        catch (Exception ex)
        {
            // Return the text unchanged.
            textLines = new Vector();
            textLines.addElement(text);
        }
        return textLines;
    }

    /**
     * Inserts "...." where the text stops fitting in maxWidth
     * @param text
     * @param maxWidth
     * @return
     */
    public static String truncateWithEllipsis(String text, int maxWidth, Font f)
    {
        if (f.stringWidth(text) <= maxWidth)
        {
            return text;
        }

        String label;

        int w,cc;
        label = text.trim();
        w = 0;
        char c;
        boolean reverse;
        reverse = GameCanvas.isMirrored();
        StringBuffer sb;
        sb = new StringBuffer(label);

        // In the mirrored layout the text is truncated from the end: it is reversed before the scan and
        // restored after.
        if (reverse)
        {
            sb = sb.reverse();
        }

        int strlen = sb.length();

        for(cc=0; cc<strlen; cc++)
        {
            c = sb.charAt(cc);

            if ((w + f.charWidth(c)) <= maxWidth)
            {
                w += f.charWidth(c);
            }
            else
            {
                // When not even the first character fits, no marker is inserted. Otherwise the
                // marker takes the place of the last character that fits and all after it.
                if (cc > 0)
                {
                    sb.setLength(cc-1);
                    sb = sb.append("....");
                }

                if (GameCanvas.isMirrored())
                {
                    sb = sb.reverse();
                }

                label = sb.toString();
                break;
            }
        }
        // If the trimmed text fits character by character, it is returned trimmed and without the
        // marker.
        return label;
    }
}
