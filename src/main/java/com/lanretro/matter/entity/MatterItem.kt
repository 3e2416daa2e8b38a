package com.lanretro.matter.entity

/** A matter of the four quadrants (typeId 1 to 4) is the calendar module's Matter. */
typealias MatterItem = com.talvalor.calendarlibrary.entity.Matter
