/*
 * Checks two parsers against fixed JSON strings. For search parameters, null or empty input gives
 * no result. Malformed JSON gives a param whose fields are both null, while a key that is merely
 * missing reads as an empty string. For the music parser, the second test sets the static
 * MusicConfig.MUSIC_TYPE_CONFIG before each parseMusicBeans call, because that setting decides
 * which JSON fields become a bean's title and url.
 */
package com.quavador.aimusic;

import com.quavador.aimusic.config.MusicConfig;
import com.quavador.aimusic.model.MusicBean;
import com.quavador.aimusic.model.MusicSearchParam;
import com.quavador.aimusic.model.SearchParamParser;
import com.quavador.aimusic.utils.MusicParser;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavador.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    @Test
    public void searchParamParserHandlesMissingAndMalformedData() {
        assertNull(new SearchParamParser(null).parse());
        assertNull(new SearchParamParser(Collections.emptyList()).parse());

        // Malformed input still yields a param object. Both of its fields stay null, unlike the
        // well-formed query below, where only the absent artist reads as "".
        MusicSearchParam malformed = new SearchParamParser(query("{artist")).parse();
        assertNull(malformed.getArtist());
        assertNull(malformed.getTitle());

        MusicSearchParam absent = new SearchParamParser(query("{\"title\":\"Blue\"}")).parse();
        assertEquals("", absent.getArtist());
        assertEquals("Blue", absent.getTitle());
    }

    @Test
    public void musicParserRules() {
        MusicParser parser = new MusicParser();
        // normalizeMusicList is expected to return an empty string for a well-formed list as well
        // as for null, so this pins that result rather than any reshaping of the list.
        assertEquals("", parser.normalizeMusicList("[{\"id\":1,\"name\":\"Blue Sky\",\"artist\":\"Lin\"}]"));
        assertEquals("", parser.normalizeMusicList(null));

        assertNull(parser.parseFirstMusicBean(""));
        assertNull(parser.parseFirstMusicBean("[]"));
        // Only the first array element must be read. The second entry has no id, and its presence
        // must not change the result "A|4".
        MusicBean first = parser.parseFirstMusicBean(
                "[{\"title\":\"A\",\"artist\":\"B\",\"url\":\"u\",\"id\":\"4\"},{\"title\":\"C\"}]");
        assertEquals("A|4", first.getTitle() + "|" + first.getId());

        String dbdata = "{\"data\":{\"dbdata\":[{\"title\":\"T\",\"url\":\"u\",\"name\":\"N\",\"cloudUrl\":\"c\",\"artist\":\"A\",\"id\":\"1\"}]}}";
        // The same dbdata must parse differently per setting. KUWO_MUSIC takes title and url
        // (T|u), while AIOS_MUSIC takes name and cloudUrl (N|c). The static field is left at
        // AIOS_MUSIC when the test ends.
        MusicConfig.MUSIC_TYPE_CONFIG = MusicConfig.KUWO_MUSIC;
        ArrayList<MusicBean> kuwo = parser.parseMusicBeans(dbdata);
        assertEquals("T|u|A|1", kuwo.get(0).getTitle() + "|" + kuwo.get(0).getUrl() + "|" + kuwo.get(0).getArtist() + "|" + kuwo.get(0).getId());
        MusicConfig.MUSIC_TYPE_CONFIG = MusicConfig.AIOS_MUSIC;
        MusicBean aios = parser.parseMusicBeans(dbdata).get(0);
        assertEquals("N|c", aios.getTitle() + "|" + aios.getUrl());
    }
}
