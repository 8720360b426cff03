package json.adapter;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Reads a number from a JSON reader.
 */
public interface NumberReader {

    /**
     * Returns the number read from in; read failures surface as IOException.
     */
    Number readNumber(JsonReader in) throws IOException;
}
