/*
 * Tests DictionaryLoader and DictEntryReader directly against the word data under /j2medict on the
 * classpath, with no emulator involved. fetchSuggestions returns prefix matches in word-list order
 * with null after the last one, and it carries on from one index file into the next.
 * fetchDefinition returns the entry of the exact word only. findIndex chooses the index file from
 * the first word of each file.
 */
package com.youdao.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The local dictionary's search across its index files (data under /j2medict/ in the jar). */
public class LocalDictionaryTest {
    private static DictionaryLoader dictionary;

    @BeforeClass
    public static void load() throws Exception {
        // Loaded once and only read by the tests, so test order does not matter.
        dictionary = new DictionaryLoader("/j2medict");
    }

    @Test
    public void prefixBeyondTheLastWordOfItsIndexFileIsFoundInTheNextFile() throws Exception {
        // "boo" sorts after the last word of the index file it first falls in, yet book and
        // bookstore are still found in the next file.
        String[] words = dictionary.fetchSuggestions("boo", 10);
        assertEquals("book", words[0]);
        assertEquals("bookstore", words[1]);
        assertNull(words[2]);
    }

    @Test
    public void suggestionsStopAtTheLimitOrAtTheLastIndexFile() throws Exception {
        // A limit of 3 stops "a" after three words; "yel" runs out after yellow, and "zzz" falls
        // past the last index file.
        String[] words = dictionary.fetchSuggestions("a", 3);
        assertEquals("able", words[0]);
        assertEquals("after", words[2]);
        words = dictionary.fetchSuggestions("yel", 10);
        assertEquals("yellow", words[0]);
        assertNull(words[1]);
        assertNull(dictionary.fetchSuggestions("zzz", 10)[0]);
    }

    @Test
    public void chineseWordsAreLookedUpInTheChineseIndex() throws Exception {
        String[] words = dictionary.fetchSuggestions("中", 10);
        assertEquals("中午", words[0]);
        assertEquals("中文", words[3]);
        assertNull(words[4]);
        assertTrue(dictionary.fetchDefinition("谢谢").startsWith("/xiè xie/"));
    }

    @Test
    public void definitionIsTheEntryOfTheExactWord() throws Exception {
        // Entries keep the two characters backslash and n where a line break goes, and a prefix
        // such as "appl" is not a definition.
        assertTrue(dictionary.fetchDefinition("apple").startsWith("/'Apl/\\nn. 苹果"));
        assertNull(dictionary.fetchDefinition("appl"));
        assertNull(dictionary.fetchDefinition("xyzzy"));
    }

    @Test
    public void anEntryLongerThan1024BytesIsReadWhole() throws Exception {
        // About 605 characters, most of them CJK at three UTF-8 bytes each, which makes well over
        // 1024 bytes; writeUTF stores each entry as a two-byte length followed by its bytes, and
        // readString(1) reads the second entry.
        StringBuffer entry = new StringBuffer("/lɔŋ/");
        while (entry.length() < 600) {
            entry.append("很长的释义；");
        }
        // an entry file of two entries, each a length then its UTF-8 bytes, beside the test classes
        File classes = new File(LocalDictionaryTest.class.getResource("/").toURI());
        File file = new File(classes, "longentry/" + DictionaryLoader.buildPath("", 0, 1, false));
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeUTF("/ʃɔ:t/");
        out.writeUTF(entry.toString());
        out.close();
        assertEquals(entry.toString(), new DictEntryReader("/longentry", 0, 1).readString(1));
    }

    @Test
    public void indexFileIsTheLastWhoseFirstWordIsNotAfterTheWord() {
        String[] firstWords = {"b", "d", "f"};
        // With first words b, d and f: "a" comes before all of them and still maps to 0, "d"
        // equals a first word and maps to 1, "e" maps to 1, and "z" maps to the last file.
        assertEquals(0, DictionaryLoader.findIndex(firstWords, "a"));
        assertEquals(1, DictionaryLoader.findIndex(firstWords, "d"));
        assertEquals(1, DictionaryLoader.findIndex(firstWords, "e"));
        assertEquals(2, DictionaryLoader.findIndex(firstWords, "z"));
    }
}
