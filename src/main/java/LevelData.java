// The stages. A map: 10 rows of 11 cells (low nibble the tile: 0 empty, 2 floor, 3 ladder,
// 4 floor with a ladder, 0xb the plate; bits 4..7 the open directions 1 left, 2 right, 4 up,
// 8 down), then the x and y bounds, the pieces (layer tile << 8 | column << 4 | row), the path
// points and the 4 spawn points (column << 4 | row).
public interface LevelData {
    // Ladders in columns 0, 5 and 10; pieces in lanes 2 and 7.
    short[] MAP_A = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        164, 50, 50, 50, 50, 180, 50, 50, 50, 50, 148,
        195, 0, 0, 0, 0, 195, 0, 0, 0, 0, 195,
        195, 0, 0, 0, 0, 195, 0, 0, 0, 0, 195,
        228, 50, 50, 50, 50, 244, 50, 50, 50, 50, 212,
        195, 0, 0, 0, 0, 195, 0, 0, 0, 0, 195,
        195, 0, 0, 0, 0, 195, 0, 0, 0, 0, 195,
        100, 50, 50, 50, 50, 116, 50, 50, 50, 50, 84,
        0, 0, 11, 0, 0, 0, 0, 11, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        11, 24, 6, 49, 308, 567, 129, 388, 647, 2, 1, 161, 87, 1, 161, 81
    };

    // Ladders in columns 1, 5 and 9; pieces in lanes 3 and 7.
    short[] MAP_B = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        34, 180, 50, 50, 50, 180, 50, 50, 50, 180, 18,
        0, 195, 0, 0, 0, 195, 0, 0, 0, 195, 0,
        0, 195, 0, 0, 0, 195, 0, 0, 0, 195, 0,
        34, 244, 50, 50, 50, 244, 50, 50, 50, 244, 18,
        0, 195, 0, 0, 0, 195, 0, 0, 0, 195, 0,
        0, 195, 0, 0, 0, 195, 0, 0, 0, 195, 0,
        34, 116, 50, 50, 50, 116, 50, 50, 50, 116, 18,
        0, 0, 0, 11, 0, 0, 0, 11, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        11, 24, 6, 65, 324, 583, 129, 388, 647, 2, 17, 145, 87, 17, 145, 81
    };

    // Per themed stage: background column offset, floor-strip row, trays96 image number - 1,
    // trays32 frame, top trays16 frame, count of tray rows, their trays32 frame, the rows.
    short[][] themes = {
        {0, 0, 0, 1, 0, 1, 0, 3},
        {1, 1, 1, 2, 1, 0, 0},
        {2, 2, -1, 3, 2, 1, 5, 6},
        {0, 1, 0, -1, 1, 0, 0},
        {1, 0, 1, 4, 0, 0, 0},
        {2, 2, 0, 5, -1, 1, 0, 2},
        {0, 0, -1, 6, 0, 0, 0},
        {1, 1, 1, -1, 2, 0, 0}
    };

    short[][] themedMaps = {MAP_A, MAP_B, MAP_A, MAP_B, MAP_A, MAP_B, MAP_A, MAP_B};

    short[][] plainMaps = {MAP_A, MAP_B, MAP_A, MAP_B, MAP_A, MAP_B};
}
