package com.lanretro.matter.entity

/** The backend's reply to updateMatter is the calendar module's CommonResponse ({code, msg, data}). */
typealias MatterUpdateResponse = com.talvalor.calendarlibrary.entity.CommonResponse
