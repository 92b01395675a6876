/*
 * Holds one shared Jackson ObjectMapper that ignores unknown JSON properties, and hands out
 * readers and writers for a fixed set of types. Each reader or writer is created from that mapper
 * on its first request and then cached, so they all carry the mapper's configuration.
 */
package de.velmefen.android.ernaehrungspyramide.retrofit.converter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.pojos.ServerError;

public class BaseMapperFactory {
    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static BaseMapperFactory instance;
    private final ObjectMapper mapper;
    /**
     * Null until first requested. Each getter fills its own field once and returns the same
     * instance after that.
     */
    private ObjectReader serverErrorReader,badgeReader,foodHistoryEntryReader,foodEntryReader;
    private ObjectWriter badgeWriter,foodHistoryEntryWriter,foodEntryWriter;

    private BaseMapperFactory() {
        // Readers and writers take a snapshot of the mapper's settings when they are created, so
        // all configuration has to happen here, before any getter runs.
        mapper = new ObjectMapper();
        // don't fail on unknown properties
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static BaseMapperFactory getInstance() {
        if (instance == null)
            instance = new BaseMapperFactory();

        return instance;
    }

    /**
     * This is the same mapper the getters build from. Changing its settings later does not reach
     * readers or writers that are already cached.
     */
    public ObjectMapper getMapper() { return mapper; }

    public ObjectReader getServerErrorReader() {
        if (serverErrorReader == null)
            serverErrorReader = mapper.readerFor(ServerError.class);

        return serverErrorReader;
    }

    public ObjectReader getBadgeReader() {
        if (badgeReader == null)
            badgeReader = mapper.readerFor(BadgeEntry.class);

        return badgeReader;
    }

    public ObjectReader getFoodHistoryEntryReader() {
        if (foodHistoryEntryReader == null)
            foodHistoryEntryReader = mapper.readerFor(FoodHistoryEntry.class);

        return foodHistoryEntryReader;
    }

    public ObjectReader getFoodEntryReader() {
        if (foodEntryReader == null)
            foodEntryReader = mapper.readerFor(FoodEntry.class);

        return foodEntryReader;
    }

    public ObjectWriter getBadgeWriter() {
        if (badgeWriter == null)
            badgeWriter = mapper.writerFor(BadgeEntry.class);

        return badgeWriter;
    }

    public ObjectWriter getFoodHistoryEntryWriter() {
        if (foodHistoryEntryWriter == null)
            foodHistoryEntryWriter = mapper.writerFor(FoodHistoryEntry.class);

        return foodHistoryEntryWriter;
    }

    public ObjectWriter getFoodEntryWriter() {
        if (foodEntryWriter == null)
            foodEntryWriter = mapper.writerFor(FoodEntry.class);

        return foodEntryWriter;
    }
}
