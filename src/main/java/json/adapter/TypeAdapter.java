package json.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;

/**
 * Converts values of type {@code T} to and from JSON.
 */
public abstract class TypeAdapter<T> {

    /**
     * Converts {@code value} to a JSON tree.
     *
     * @throws JsonIOException if writing failed
     */
    public final JsonElement toJsonTree(T value) {
        // Each call writes into a new tree writer, so separate calls never share partial output.
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked as JsonIOException, so callers of
            // toJsonTree need not declare it.
            throw new JsonIOException(e);
        }
    }


    /**
     * Reads one JSON value and converts it to a Java object.
     *
     * @return the converted Java object
     */
    public abstract T read(JsonReader in) throws IOException;

    /**
     * Writes one JSON value for {@code value}.
     */
    public abstract void write(JsonWriter out, T value) throws IOException;

    /**
     * This wrapper method is used to make a type adapter null-safe. The returned
     * type adapter can be called with a null value.
     *
     * @return a type adapter which handles null values
     */
    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader reader) throws IOException {
                // Only a NULL token is handled here; any other token is left for the wrapped
                // adapter.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // TypeAdapter.this is the wrapped outer adapter; a plain read(reader) would call
                // this wrapper again.
                return TypeAdapter.this.read(reader);
            }

            @Override
            public void write(JsonWriter writer, T value) throws IOException {
                // A null value never reaches the wrapped adapter's write.
                if (value == null) {
                    writer.nullValue();
                } else {
                    TypeAdapter.this.write(writer, value);
                }
            }
        };
    }

}
